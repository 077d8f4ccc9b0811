package app.common;

import app.navigation2.NavigationEventListener;

/** A Runnable whose kind picks the action on its target. */
public final class IndexedRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public IndexedRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        if (kind == 15) {
            // After a prompt finished speaking: the overlay and notification show the current state again.
            NavigationEventListener listener = (NavigationEventListener) target;
            listener.service.updateOverlay();
        }
    }
}
