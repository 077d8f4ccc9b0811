// Stand-in for AppCompat's ListPopupWindow (minified): c is its drop-down list, null until shown.
package k;

public class E0_2 {
    public s0_2 c;
}
