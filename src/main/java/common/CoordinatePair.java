package common;

/** An immutable latitude/longitude pair tagged with its coordinate system. */
public final class CoordinatePair {
    public final double latitude;
    public final double longitude;
    public final CoordinateSystem system;

    public CoordinatePair(double latitude, double longitude, CoordinateSystem system) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.system = system;
    }
}
