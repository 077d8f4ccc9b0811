package transport;

import app.runtime.DispatchTask;

import java.util.concurrent.Future;

/** One request of a RequestClient: its future, and cancel, which also frees its permit (DispatchTask case 13). */
public final class PendingRequest {
    public final RequestClient client;
    public volatile Future<?> future;

    PendingRequest(RequestClient client) {
        this.client = client;
    }

    public void cancel() {
        Future<?> f = future;
        if (f != null) f.cancel(true);
        new DispatchTask(client, 13, this).run();
    }
}
