package app.location;

import android.os.Handler;

import java.util.ArrayDeque;

/** Queues location callbacks; DispatchRunnable(4) drains them on the handler. */
public final class CallbackDispatcher {
    public final Object lock = new Object();
    public final ArrayDeque<Runnable> pending = new ArrayDeque<>();
    public boolean drainScheduled;
    public final Handler handler;

    public CallbackDispatcher(Handler handler) {
        this.handler = handler;
    }
}
