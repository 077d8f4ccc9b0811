// Stand-in for androidx.appcompat.widget.ActionBarContainer: the background fields its background
// drawable reads.
package androidx.appcompat.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

public class ActionBarContainer extends FrameLayout {
    public Drawable mBackground;
    public Drawable mStackedBackground;
    public Drawable mSplitBackground;
    public boolean mIsSplit;
    public boolean mIsStacked;

    /**
     * Unlike AppCompat's constructor, this one reads no theme backgrounds; the fields start null
     * or false.
     */
    public ActionBarContainer(Context context) {
        super(context);
    }
}
