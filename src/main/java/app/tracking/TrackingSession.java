package app.tracking;

import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.SystemClock;

/** A location-update session with a 15 s watchdog (DispatchRunnable 9) that restarts updates. */
public final class TrackingSession {
    public final Handler handler;
    public final LocationManager locationClient;
    public final LocationListener listener;
    public boolean active;
    public boolean stopped;
    public LocationListener currentRequest;
    public long lastUpdateElapsed = SystemClock.elapsedRealtime();
    private final Runnable restart = () -> restartUpdates(0L);

    public TrackingSession(Handler handler, LocationManager locationClient, LocationListener listener) {
        this.handler = handler;
        this.locationClient = locationClient;
        this.listener = listener;
    }

    public boolean isRequestPending() {
        return handler.hasCallbacks(restart);
    }

    public void restartUpdates(long delayMillis) {
        if (delayMillis > 0) {
            handler.postDelayed(restart, delayMillis);
            return;
        }
        locationClient.removeUpdates(listener);
        locationClient.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0f, listener, handler.getLooper());
        currentRequest = listener;
    }
}
