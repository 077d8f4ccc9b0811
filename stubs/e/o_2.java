// Stand-in for AppCompat's AppCompatDelegate (minified): default night mode b, registry g of live delegates
// (WeakReference) guarded by lock h. compat.AppDelegate / AppDelegateImpl / e.B_2 extend it.
package e;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public abstract class o_2 {
    public static int b = -100;
    public static final ArrayList<WeakReference<o_2>> g = new ArrayList<>();
    public static final Object h = new Object();

    static void add(o_2 delegate) {
        synchronized (h) {
            remove(delegate);
            g.add(new WeakReference<>(delegate));
        }
    }

    /** Also drops entries whose delegate was collected. */
    static void remove(o_2 delegate) {
        synchronized (h) {
            for (Iterator<WeakReference<o_2>> it = g.iterator(); it.hasNext(); ) {
                o_2 d = it.next().get();
                if (d == null || d == delegate) {
                    it.remove();
                }
            }
        }
    }
}
