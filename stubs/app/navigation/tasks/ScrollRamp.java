// Stand-in for androidx.core.widget.AutoScrollHelper.ClampedScroller: ramps the scroll speed up
// after start and down after stop.
package app.navigation.tasks;

public class ScrollRamp {
    public int rampUpDuration = 500;
    public int rampDownDuration = 500;
    public long startTime = Long.MIN_VALUE;
    public long stopTime = -1;
    public long deltaTime;
    public float stopValue;
    /**
     * One velocity here; ClampedScroller keeps separate horizontal and vertical targets.
     */
    public float targetVelocity;

    public float getValueAt(long now) {
        if (now < startTime) {
            return 0f;
        }
        if (stopTime < 0 || now < stopTime) {
            return 0.5f * Math.max(0f, Math.min(1f, (now - startTime) / (float) rampUpDuration));
        }
        return (1 - stopValue) + stopValue * Math.max(0f, Math.min(1f, (now - stopTime) / (float) rampDownDuration));
    }
}
