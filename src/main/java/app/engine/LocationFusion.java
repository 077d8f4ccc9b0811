package app.engine;

import android.util.Log;

import app.model.SdkError;

/** State of a network location request; NavigationTask's default kind reports a bad response for the current one. */
public final class LocationFusion {
    public volatile long requestId;
    public volatile boolean running;
    public volatile boolean released;
    public volatile boolean requesting;
    public volatile SdkError lastError;

    public void reportError(String source, SdkError error) {
        lastError = error;
        Log.w("LocationFusion", source + " " + error);
    }
}
