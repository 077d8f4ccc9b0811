/*
 * Main-thread handler for a failed road-index build. It logs the failure, clears the pending
 * future and starts guidance, which has no road index.
 */
package app.navigation;

import android.util.Log;

/** Kind 0: the road index could not be built; waiting guidance starts without road matching. */
public final class SessionTask implements Runnable {
    public final NavigationSession session;
    public final long sequence;
    public final RuntimeException failure;
    public final int kind;

    public SessionTask(NavigationSession session, long sequence, RuntimeException failure, int kind) {
        this.session = session;
        this.sequence = sequence;
        this.failure = failure;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Drops a released session or a superseded build; each new plan increments indexRequestId.
        if (session.released || sequence != session.indexRequestId) return;
        Log.w("NavigationSession", "道路索引构建失败", failure);
        session.indexFuture = null;
        if (session.waitingForIndex) session.startGuidance();
    }
}
