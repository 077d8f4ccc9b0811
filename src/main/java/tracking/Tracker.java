package tracking;

/** The last delivery position; label (the accuracy) is meant to be shown only when flags is non-zero. */
public final class Tracker {
    public final double latitude;
    public final double longitude;
    public final int flags;
    public final String label;

    public Tracker(double latitude, double longitude, int flags, String label) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.flags = flags;
        this.label = label;
    }
}
