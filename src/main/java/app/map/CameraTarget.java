package app.map;

import app.geo.Wgs84Point;

/** Where an animation goes: a point (null keeps the current one) and a zoom. */
public final class CameraTarget {
    public final Wgs84Point point;
    public final float zoom;

    public CameraTarget(Wgs84Point point, float zoom) {
        this.point = point;
        this.zoom = zoom;
    }
}
