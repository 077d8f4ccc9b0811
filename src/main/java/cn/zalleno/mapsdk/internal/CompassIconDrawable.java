/*
 * Holds two Drawable behaviours in one class, chosen by constructor. Mode 0 paints the compass
 * from circles, lines, text and paths on a 36x36 design grid scaled to the bounds, and honours
 * alpha and color filters through its Paint. Mode 1 keeps an ActionBarContainer in the same field,
 * draws whichever of its backgrounds apply, and copies its outline from the matching background.
 * applyToButton builds a 36 dp mode-0 icon and makes it the button's only, left-side compound
 * drawable.
 */
package cn.zalleno.mapsdk.internal;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.widget.Button;

import androidx.appcompat.widget.ActionBarContainer;

import shared.AudioFocusHelper;

/** Draws a compass icon (mode 0) or the backgrounds of an action bar container (mode 1). */
public final class CompassIconDrawable extends Drawable {
  public final int mode;

  /**
   * Holds a Paint in mode 0 and the ActionBarContainer in mode 1; every access casts according to
   * mode, so a mismatch would throw ClassCastException.
   */
  public final Object paint;

  public CompassIconDrawable() {
    this.mode = 0;
    this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  }

  public static void applyToButton(Button button) {
    // 36 dp converted to pixels and rounded; density 2.0 gives 72 px.
    int iconSize = Math.round(button.getResources().getDisplayMetrics().density * 36f);
    AudioFocusHelper.init(button.getContext());
    Drawable icon = new CompassIconDrawable();
    icon.setBounds(0, 0, iconSize, iconSize);
    // 6 dp of horizontal padding, which is 12 px at density 2.0.
    int padding = Math.round(button.getResources().getDisplayMetrics().density * 6f);
    // Text is cleared so the button shows only the icon.
    button.setText("");
    button.setPadding(padding, 0, padding, 0);
    button.setCompoundDrawablePadding(0);
    button.setCompoundDrawables(icon, null, null, null);
  }

  @Override
  public final void draw(Canvas canvas) {
    switch (this.mode) {
      case 0:
        canvas.save();
        canvas.translate(getBounds().left, getBounds().top);
        // Maps the 36-unit grid onto the bounds: 72 px bounds give a factor of 2, so the disc of
        // radius 16 draws at 32 px.
        canvas.scale(getBounds().width() / 36f, getBounds().height() / 36f);
        Paint paint = (Paint) this.paint;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFF8FAFC);
        // A filled light disc, then a thin ring just inside its edge at radius 14.5.
        canvas.drawCircle(18f, 18f, 16f, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.2f);
        paint.setColor(0xFFDCE3EC);
        canvas.drawCircle(18f, 18f, 14.5f, paint);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(0xFFA6B3C5);
        // Tick marks at west, east and south; north carries the letter N instead.
        canvas.drawLine(5f, 18f, 7f, 18f, paint);
        canvas.drawLine(29f, 18f, 31f, 18f, paint);
        canvas.drawLine(18f, 29f, 18f, 31f, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFE77065);
        paint.setTextSize(7f);
        paint.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        paint.setTextAlign(Paint.Align.CENTER);
        // With CENTER alignment x=18 centres the letter, and y=10 is its baseline.
        canvas.drawText("N", 18f, 10f, paint);
        // The north needle is a kite from the tip at y 11.5 to a notch at 18.5, sharing the
        // letter's red.
        Path north = new Path();
        north.moveTo(18f, 11.5f);
        north.lineTo(13.5f, 20f);
        north.lineTo(18f, 18.5f);
        north.lineTo(22.5f, 20f);
        north.close();
        canvas.drawPath(north, paint);
        paint.setColor(0xFF607998);
        // The south needle mirrors it down to y 27, in a darker blue-grey.
        Path south = new Path();
        south.moveTo(18f, 27f);
        south.lineTo(13.5f, 20f);
        south.lineTo(18f, 21.5f);
        south.lineTo(22.5f, 20f);
        south.close();
        canvas.drawPath(south, paint);
        paint.setColor(0xFFFFFFFF);
        // Hub dot at the needles' shared waist, y 20.
        canvas.drawCircle(18f, 20f, 1.6f, paint);
        // Restoring undoes the translate and scale so later drawing on this canvas is unaffected.
        canvas.restore();
        break;
      default:
        ActionBarContainer actionBarContainer = (ActionBarContainer) this.paint;
        // Split mode draws only the split background; otherwise the main background, then the
        // stacked background on top when the container is stacked.
        if (actionBarContainer.mIsSplit) {
          Drawable splitBackground = actionBarContainer.mSplitBackground;
          if (splitBackground != null) {
            splitBackground.draw(canvas);
          }
        } else {
          Drawable background = actionBarContainer.mBackground;
          if (background != null) {
            background.draw(canvas);
          }
          Drawable stackedBackground = actionBarContainer.mStackedBackground;
          if (stackedBackground != null && actionBarContainer.mIsStacked) {
            stackedBackground.draw(canvas);
          }
        }
        break;
    }
  }

  @Override
  public final void setAlpha(int alpha) {
    // Mode 1 ignores alpha, leaving the container's backgrounds as they are.
    switch (this.mode) {
      case 0:
        ((Paint) this.paint).setAlpha(alpha);
        invalidateSelf();
        break;
      default:
        break;
    }
  }

  @Override
  public final void setColorFilter(ColorFilter colorFilter) {
    // Mode 1 likewise ignores color filters.
    switch (this.mode) {
      case 0:
        ((Paint) this.paint).setColorFilter(colorFilter);
        invalidateSelf();
        break;
      default:
        break;
    }
  }

  @Override
  public final int getOpacity() {
    switch (this.mode) {
      case 0:
        // Translucent because the round disc leaves the corners of the bounds transparent.
        return PixelFormat.TRANSLUCENT;
      default:
        return PixelFormat.UNKNOWN;
    }
  }

  @Override
  public void getOutline(Outline outline) {
    Drawable drawable;
    switch (this.mode) {
      // The outline comes from the split background in split mode, else from the main background;
      // when the needed one is null, the outline is left untouched.
      case 1: {
        ActionBarContainer actionBarContainer = (ActionBarContainer) this.paint;
        if (actionBarContainer.mIsSplit) {
          if (actionBarContainer.mSplitBackground == null) {
            return;
          }
          drawable = actionBarContainer.mSplitBackground;
        } else {
          drawable = actionBarContainer.mBackground;
          if (drawable == null) {
            return;
          }
        }
        drawable.getOutline(outline);
        break;
      }
      default: {
        // Mode 0 keeps Drawable's default outline.
        super.getOutline(outline);
        break;
      }
    }
  }

  public CompassIconDrawable(ActionBarContainer actionBarContainer) {
    this.mode = 1;
    this.paint = actionBarContainer;
  }
}
