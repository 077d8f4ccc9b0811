/*
 * Immutable graph edge whose constructor throws IllegalArgumentException before assigning any
 * field. It needs at least two coordinates, a finite non-negative distance and duration, and every
 * point non-null and finite, with latitude within ±85 and longitude within ±180.
 */
package cn.zalleno.mapsdk.internal;

import cn.zalleno.mapsdk.api.ZallenoLatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GraphEdge {
    public final long edgeId;
    public final long startNodeId;
    public final long endNodeId;
    public final double distance;
    public final double duration;
    public final List<ZallenoLatLng> coordinates;
    public final String roadName;
    public GraphEdge(long edgeId, long startNodeId, long endNodeId,
                     double distance, double duration, ArrayList<ZallenoLatLng> coordinates, String roadName) {
        // Zero distance or duration is allowed, and a null list throws NullPointerException here.
        if (coordinates.size() < 2
                || Double.isInfinite(distance) || Double.isNaN(distance) || distance < 0
                || Double.isInfinite(duration) || Double.isNaN(duration) || duration < 0) {
            throw new IllegalArgumentException("Invalid graph edge");
        }
        for (ZallenoLatLng point : coordinates) {
            // A point at latitude 85.0 passes while 85.1 fails; node ids and roadName are not
            // checked.
            if (point == null
                    || Double.isInfinite(point.getLatitude()) || Double.isNaN(point.getLatitude())
                    || Double.isInfinite(point.getLongitude()) || Double.isNaN(point.getLongitude())
                    || Math.abs(point.getLatitude()) > 85.0 || Math.abs(point.getLongitude()) > 180.0) {
                throw new IllegalArgumentException("Invalid graph coordinate");
            }
        }
        this.edgeId = edgeId;
        this.startNodeId = startNodeId;
        this.endNodeId = endNodeId;
        this.distance = distance;
        this.duration = duration;
        // The list is copied before wrapping, so later changes to the caller's list do not show
        // here.
        this.coordinates = Collections.unmodifiableList(new ArrayList<>(coordinates));
        this.roadName = roadName;
    }
}
