package navigation;

/** A turn restriction point on a road: where, the approach bearing and the restriction type. */
public final class RoadTurn {
    public final double latitude;
    public final double longitude;
    public final double bearing;
    public final String type;

    public RoadTurn(double latitude, double longitude, double bearing, String type) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.bearing = bearing;
        this.type = type;
    }
}
