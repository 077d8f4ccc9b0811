package app.map;

import app.geo.CameraPosition;
import app.geo.Wgs84Point;

/** A camera move: a full position, or only a point to centre on (focusPoint). */
public class CameraUpdate {
    public final CameraPosition position;
    public Wgs84Point focusPoint;

    public CameraUpdate(CameraPosition position, Wgs84Point focusPoint) {
        this.position = position;
        this.focusPoint = focusPoint;
    }
}
