// Stand-in for AppCompat's ActionMenuPresenter (only showOverflowMenu is called).
package app.widget;

public interface OverflowMenuPresenter {
    boolean showOverflowMenu();
}
