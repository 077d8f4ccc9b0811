/*
 * Pairs a position with an optional title; ensureValid throws IllegalStateException if the
 * position is null.
 */
package app.map;

import app.geo.Wgs84Point;

public final class MapMarker {
    public final Wgs84Point position;
    public final String title;

    public MapMarker(Wgs84Point position, String title) {
        this.position = position;
        this.title = title;
    }

    public void ensureValid() {
        if (position == null) {
            throw new IllegalStateException("Marker has no position");
        }
    }
}
