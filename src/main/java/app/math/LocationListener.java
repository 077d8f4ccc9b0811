package app.math;

import J.LocationResult;

/** Receives the location widget's results and the navigation page's error reports. */
public interface LocationListener {
    void onLocation(LocationResult location, LocationError error);

    void logStatus(String tag, String message);
}
