package app.math;

/** A failed locate or measure request of the location widget. */
public final class LocationError {
    public final String message;

    public LocationError(String message) {
        this.message = message;
    }
}
