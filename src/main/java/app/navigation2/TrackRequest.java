package app.navigation2;

import android.os.Bundle;

/** What a track upload sends and where: the service URL, the account (dataset), client options and the queue mode. */
public final class TrackRequest {
    public final String endpoint;
    public final String account;
    public final Bundle options;
    public final int mode;

    public TrackRequest(String endpoint, String account, Bundle options, int mode) {
        this.endpoint = endpoint;
        this.account = account;
        this.options = options;
        this.mode = mode;
    }
}
