package app.requests;

import java.util.concurrent.Future;

/** Handle of a request in flight. Cancelling it interrupts the work and drops its answer. */
public final class PendingRequest {
    public final Future<?> future;
    public volatile boolean cancelled;

    public PendingRequest(Future<?> future) {
        this.future = future;
    }

    public void cancel() {
        cancelled = true;
        future.cancel(true);
    }
}
