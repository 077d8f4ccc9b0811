/*
 * Wraps the system LocationManager so callers can subscribe a consumer to GPS fixes. Each
 * subscription gets an UpdateListener whose own HandlerThread looper delivers the callbacks.
 * subscribe returns a DispatchTask that removes the subscription. The same task is also run at
 * once when the request fails, and the error is then rethrown.
 */
package location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import app.runtime.DispatchTask;

import java.util.function.Consumer;

/** GPS updates from the LocationManager, each subscription on its own listener thread. */
public final class LocationSource {
    public final LocationManager locationManager;

    public LocationSource(Context context) {
        // getSystemService may give null here; subscribe checks for that rather than the
        // constructor.
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Returns the task that removes this subscription (DispatchTask 3). */
    public Runnable subscribe(Consumer<Location> consumer) {
        // The listener starts its thread in its constructor, so the looper exists before the
        // request names it.
        UpdateListener listener = new UpdateListener(consumer);
        Runnable unsubscribe = new DispatchTask(this, 3, listener);
        try {
            if (locationManager == null) {
                throw new IllegalStateException("No LocationManager");
            }
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0f, listener,
                    listener.thread.getLooper());
        } catch (RuntimeException error) {
            // Undoes what was already set up before rethrowing, so a failed subscribe leaves
            // nothing registered for the caller to remove.
            unsubscribe.run();
            throw error;
        }
        return unsubscribe;
    }
}
