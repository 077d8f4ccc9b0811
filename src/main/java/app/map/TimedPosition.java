package app.map;

import cn.zalleno.mapsdk.api.ZallenoLatLng;

/** A displayed position and bearing at one moment. */
public final class TimedPosition {
    public final ZallenoLatLng position;
    public final double bearing;

    public TimedPosition(ZallenoLatLng position, double bearing) {
        this.position = position;
        this.bearing = bearing;
    }
}
