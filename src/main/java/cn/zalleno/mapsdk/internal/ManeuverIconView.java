/*
 * Draws the text's arrow symbol as a stroked icon on a 24-unit grid scaled into the view, in place
 * of the text itself, since onDraw does not call the superclass. ↶, ↱, ↰, ◎ and … each get their
 * own shape, and the four diagonal arrows get a rotated straight arrow. Any other text gets the
 * upward straight arrow. The stroke colour follows the current text colour on each draw.
 */
package cn.zalleno.mapsdk.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.widget.TextView;

import shared.AudioFocusHelper;

/** Draws the maneuver symbol held as the view's text as a stroked vector icon. */
public final class ManeuverIconView extends TextView {
    /**
     * Stroke width 2.6 and the round caps and joins are in grid units, so they scale with the
     * icon.
     */
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The last symbol seen by onDraw, null until the first draw.
     */
    public String lastSymbol;

    public ManeuverIconView(Context context) {
        super(context);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2.6f);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override public final void onDraw(Canvas canvas) {
        // The icon side is 64% of the shorter view side: a 100×60 view gives 38.4, an offset of
        // (30.8, 10.8) and a scale of 1.6 per grid unit.
        float size = Math.min(getWidth(), getHeight()) * 0.64f;
        // Before layout, width or height is 0, so nothing is drawn.
        if (size <= 0) return;
        String symbol = getText().toString();
        // This block runs only when the text differs from the previous draw, which includes the
        // first draw.
        if (!symbol.equals(lastSymbol)) {
            lastSymbol = symbol;
            String name = "straight";
            switch (symbol) {
                case "↰":
                    name = "left";
                    break;
                case "↱":
                    name = "right";
                    break;
                case "↶":
                    name = "uturn";
                    break;
                case "↖":
                    name = "bend_left";
                    break;
                case "↗":
                    name = "bend_right";
                    break;
                case "↙":
                    name = "rear_left";
                    break;
                case "↘":
                    name = "rear_right";
                    break;
                case "◎":
                    name = "arrived";
                    break;
                case "…":
                    name = "wait";
                    break;
            }
            Context appContext = getContext();
            "maneuver:".concat(name);
            AudioFocusHelper.init(appContext);
        }
        // Every translate, scale and rotate below is undone by restoreToCount.
        int saved = canvas.save();
        canvas.translate((getWidth() - size) / 2f, (getHeight() - size) / 2f);
        canvas.scale(size / 24f, size / 24f);
        strokePaint.setColor(getCurrentTextColor());
        symbol = getText().toString();
        Path path = new Path();
        if ("↶".equals(symbol)) {
            path.moveTo(18, 21); path.lineTo(18, 8); path.cubicTo(18, 1, 6, 1, 6, 8); path.lineTo(6, 15);
            path.moveTo(2, 11); path.lineTo(6, 15); path.lineTo(10, 11);
            canvas.drawPath(path, strokePaint);
        } else if ("↱".equals(symbol) || "↰".equals(symbol)) {
            // Left turn reuses the right-turn path mirrored: translating by 24 and scaling by -1
            // maps x to 24 - x.
            if ("↰".equals(symbol)) {
                canvas.translate(24, 0);
                canvas.scale(-1, 1);
            }
            path.moveTo(7, 21); path.lineTo(7, 10); path.quadTo(7, 7, 10, 7); path.lineTo(21, 7);
            path.moveTo(16, 2); path.lineTo(21, 7); path.lineTo(16, 12);
            canvas.drawPath(path, strokePaint);
        } else if ("◎".equals(symbol)) {
            canvas.drawCircle(12, 12, 8, strokePaint);
            canvas.drawCircle(12, 12, 3, strokePaint);
        } else if ("…".equals(symbol)) {
            canvas.drawCircle(12, 12, 8, strokePaint);
            path.moveTo(12, 7); path.lineTo(12, 12); path.lineTo(16, 12);
            canvas.drawPath(path, strokePaint);
        } else {
            // Diagonals rotate the upward arrow about the grid centre (12, 12); for example ↘
            // turns it 135° clockwise so it points down-right.
            float rotation = 0f;
            if ("↖".equals(symbol)) rotation = -45f;
            else if ("↗".equals(symbol)) rotation = 45f;
            else if ("↘".equals(symbol)) rotation = 135f;
            else if ("↙".equals(symbol)) rotation = -135f;
            if (rotation != 0f) canvas.rotate(rotation, 12, 12);
            path.moveTo(12, 21); path.lineTo(12, 3);
            path.moveTo(5, 10); path.lineTo(12, 3); path.lineTo(19, 10);
            canvas.drawPath(path, strokePaint);
        }
        canvas.restoreToCount(saved);
    }
}
