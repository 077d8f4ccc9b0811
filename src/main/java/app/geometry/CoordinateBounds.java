/*
 * Holds two corner points, southwest and northeast, in final fields; NavigationController keeps
 * one as the route bounds.
 */
package app.geometry;

import app.geo.Wgs84Point;

public final class CoordinateBounds {
    public final Wgs84Point southwest;
    public final Wgs84Point northeast;

    public CoordinateBounds(Wgs84Point southwest, Wgs84Point northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
