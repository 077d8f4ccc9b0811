// Stand-in for androidx.core.widget.ListViewAutoScrollHelper (AutoScrollHelper), merged into the
// app under this name; DispatchRunnable case 0 is its scroll animation runnable.
package app.navigation.tasks;

import android.view.View;
import android.widget.ListView;

public class ListAutoScroller {
    public final ListView listView;
    public final View targetView;
    public final ScrollRamp ramp = new ScrollRamp();
    public boolean animating;
    public boolean needsReset;
    public boolean needsCancel;

    public ListAutoScroller(ListView listView) {
        this.listView = listView;
        this.targetView = listView;
    }

    /** Scrolling goes on while the list can still move in the ramp's direction. */
    public boolean shouldAnimate() {
        return ramp.targetVelocity != 0 && listView.canScrollList(ramp.targetVelocity > 0 ? 1 : -1);
    }
}
