// Stand-in for androidx.appcompat.widget.Toolbar: `a` is its menu view (mMenuView).
package androidx.appcompat.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class Toolbar extends FrameLayout {
    public ActionMenuView a;

    public Toolbar(Context context) {
        super(context);
    }
}
