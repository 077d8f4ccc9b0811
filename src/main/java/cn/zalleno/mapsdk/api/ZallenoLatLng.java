package cn.zalleno.mapsdk.api;

/** An immutable WGS84 latitude/longitude pair in degrees. */
public final class ZallenoLatLng {
    private final double latitude;
    private final double longitude;

    public ZallenoLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
}
