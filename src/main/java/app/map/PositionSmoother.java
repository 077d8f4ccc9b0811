package app.map;

import android.location.Location;

import cn.zalleno.mapsdk.api.ZallenoLatLng;

/**
 * Turns GPS fixes into a smoothly moving display position: after each fix the position glides
 * from the previous fix to the new one over the time the two fixes were apart.
 */
public final class PositionSmoother {
    private Location from;
    private Location to;
    private double bearing = Double.NaN;
    private long arrivedAt;
    private long span = 1000L;

    public void add(Location fix, long uptimeMillis) {
        if (to != null) {
            from = to;
            span = Math.max(1L, Math.min(3000L, uptimeMillis - arrivedAt));
        }
        to = new Location(fix);
        arrivedAt = uptimeMillis;
        // The fix's own bearing, else the direction travelled since the previous fix.
        if (fix.hasBearing()) {
            bearing = fix.getBearing();
        } else if (from != null && from.distanceTo(to) > 0.5f) {
            bearing = (from.bearingTo(to) + 360.0) % 360.0;
        }
    }

    public TimedPosition sampleAt(long uptimeMillis) {
        if (to == null) {
            return null;
        }
        if (from == null) {
            return new TimedPosition(new ZallenoLatLng(to.getLatitude(), to.getLongitude()), bearing);
        }
        double t = Math.max(0.0, Math.min(1.0, (uptimeMillis - arrivedAt) / (double) span));
        return new TimedPosition(new ZallenoLatLng(from.getLatitude() + (to.getLatitude() - from.getLatitude()) * t,
                from.getLongitude() + (to.getLongitude() - from.getLongitude()) * t), bearing);
    }
}
