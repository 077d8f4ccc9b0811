// Stand-in for AppCompat's DropDownListView; DispatchRunnable case 10 is its ResolveHoverRunnable.
package app.widget;

import android.content.Context;
import android.widget.ListView;

public class HoverListView extends ListView {
    public Runnable hoverResolver;

    public HoverListView(Context context) {
        super(context);
    }

    @Override
    public void drawableStateChanged() {
        if (hoverResolver == null) {
            super.drawableStateChanged();
        }
    }
}
