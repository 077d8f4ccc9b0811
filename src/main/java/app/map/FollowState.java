package app.map;

import android.view.View;

/** Whether the camera follows the driver; the locate button shows it as its activated state. */
public final class FollowState {
    public boolean active;
    public View button;

    public void setActive(boolean active) {
        this.active = active;
        if (button != null) {
            button.setActivated(active);
            button.setAlpha(active ? 0.6f : 1f);
        }
    }
}
