package app.math;

import J.a_2;

/** Receives the location widget's results and the navigation page's error reports. */
public interface LocationListener {
    void onLocation(a_2 location, LocationError error);

    void logStatus(String tag, String message);
}
