// Stand-in for AppCompat's DrawableContainerCompat: cross-fades from the previous child to the
// current one; DispatchRunnable case 8 is its animation runnable.
package app.graphics;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import app.navigation.tasks.DispatchRunnable;

public class FadingDrawableContainer extends Drawable {
    public Drawable current;
    public Drawable previous;
    public long fadeEndMillis;
    public int fadeDuration = 200;
    private final Runnable animation = new DispatchRunnable(8, this);

    /** Sets the children's alpha for now and schedules the next step while the fade runs. */
    public void stepAnimation(boolean schedule) {
        long left = fadeEndMillis - SystemClock.uptimeMillis();
        int alpha = left <= 0 ? 255 : (int) (255 * (fadeDuration - left) / fadeDuration);
        if (current != null) {
            current.setAlpha(alpha);
        }
        if (previous != null) {
            previous.setAlpha(255 - alpha);
            if (left <= 0) {
                previous = null;
            }
        }
        if (schedule && left > 0) {
            scheduleSelf(animation, SystemClock.uptimeMillis() + 16);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (previous != null) {
            previous.draw(canvas);
        }
        if (current != null) {
            current.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
