/*
 * A CameraUpdate subtype that adds nothing; its constructor passes position and focus point
 * straight to CameraUpdate.
 */
package app.map;

import app.geo.CameraPosition;
import app.geo.Wgs84Point;

/** The CameraUpdate NavigationController.moveCamera takes. */
public final class MapCameraUpdate extends CameraUpdate {
    public MapCameraUpdate(CameraPosition position, Wgs84Point focusPoint) {
        super(position, focusPoint);
    }
}
