/*
 * Holds a computed route: geometry points, steps, total distance and duration, and optional
 * per-segment timing (moving seconds and entry delays), junction indices and a routing revision
 * tag. All lists are copied into unmodifiable lists at construction. The public constructors
 * default the extra lists to empty and the revision to empty, and withRoutingRevision is the only
 * way to set a revision, returning a new route. remainingSeconds uses the per-segment timing when
 * it lines up with the geometry and otherwise scales total duration by distance.
 */
package cn.zalleno.mapsdk.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ZallenoRoute {
    private final List<ZallenoLatLng> geometry;
    private final List<ZallenoRouteStep> steps;
    private final double distanceMeters;
    private final long durationSeconds;
    private final List<Double> movingSeconds;
    private final List<Double> entryDelays;
    private final List<Integer> junctionIndices;
    private final String routingRevision;

    public ZallenoRoute(List<ZallenoLatLng> geometry, List<ZallenoRouteStep> steps, double distanceMeters, long durationSeconds) {
        this(geometry, steps, distanceMeters, durationSeconds, Collections.<Double>emptyList(), Collections.<Double>emptyList());
    }

    public ZallenoRoute(List<ZallenoLatLng> geometry, List<ZallenoRouteStep> steps, double distanceMeters, long durationSeconds, List<Double> movingSeconds, List<Double> entryDelays) {
        this(geometry, steps, distanceMeters, durationSeconds, movingSeconds, entryDelays, Collections.<Integer>emptyList());
    }

    public ZallenoRoute(List<ZallenoLatLng> geometry, List<ZallenoRouteStep> steps, double distanceMeters, long durationSeconds, List<Double> movingSeconds, List<Double> entryDelays, List<Integer> junctionIndices) {
        this(geometry, steps, distanceMeters, durationSeconds, movingSeconds, entryDelays, junctionIndices, "");
    }

    private ZallenoRoute(List<ZallenoLatLng> geometry, List<ZallenoRouteStep> steps, double distanceMeters, long durationSeconds, List<Double> movingSeconds, List<Double> entryDelays, List<Integer> junctionIndices, String routingRevision) {
        // The revision is either empty or a lowercase name starting with a letter (at most 32
        // characters), a hyphen and 64 lowercase hex digits; null is rejected.
        if (routingRevision == null
                || !routingRevision.isEmpty()
                && !routingRevision.matches("[a-z][a-z0-9-]{0,31}-[0-9a-f]{64}")) {
            throw new IllegalArgumentException("Invalid routing revision");
        }
        this.routingRevision = routingRevision;
        // Any null list argument throws NullPointerException from the ArrayList copy.
        this.junctionIndices = Collections.unmodifiableList(new ArrayList<Integer>(junctionIndices));
        this.movingSeconds = Collections.unmodifiableList(new ArrayList<Double>(movingSeconds));
        this.entryDelays = Collections.unmodifiableList(new ArrayList<Double>(entryDelays));
        this.geometry = Collections.unmodifiableList(new ArrayList<ZallenoLatLng>(geometry));
        this.steps = Collections.unmodifiableList(new ArrayList<ZallenoRouteStep>(steps));
        this.distanceMeters = distanceMeters;
        this.durationSeconds = durationSeconds;
    }

    public double getDistanceMeters() {
        return distanceMeters;
    }

    public long getDurationSeconds() {
        return durationSeconds;
    }

    public List<Double> getEntryDelays() {
        return entryDelays;
    }

    public List<ZallenoLatLng> getGeometry() {
        return geometry;
    }

    public List<Integer> getJunctionIndices() {
        return junctionIndices;
    }

    public List<Double> getMovingSeconds() {
        return movingSeconds;
    }

    public String getRoutingRevision() {
        return routingRevision;
    }

    public List<ZallenoRouteStep> getSteps() {
        return steps;
    }

    /**
     * index is the geometry segment being driven, segmentFraction the share of it counted as still
     * ahead, and fallbackMeters the remaining distance used when segment timing is unusable.
     */
    public long remainingSeconds(int index, double segmentFraction, double fallbackMeters) {
        long remaining;
        // Segment timing is used only with one moving time and one entry delay per segment
        // (geometry size minus one) and an index inside that range.
        if (movingSeconds.size() == geometry.size() - 1
                && entryDelays.size() == movingSeconds.size()
                && index >= 0
                && index < movingSeconds.size()) {
            // The current segment adds only its scaled moving time, not its entry delay; later
            // segments add both. With moving [10, 20, 30], delays [0, 5, 2], index 1 and fraction
            // 0.5 the result is 10 + 30 + 2 = 42.
            double value = movingSeconds.get(index) * Math.max(0.0,
                    Math.min(1.0, segmentFraction));
            for (int cursor = index + 1;
                 cursor < movingSeconds.size();
                 cursor++) {
                value += movingSeconds.get(cursor) + entryDelays.get(cursor);
            }
            remaining = Math.round(value);
        } else {
            // Proportional estimate: 600 s over 3000 m with 1500 m left gives 300 s; the floor of
            // 1 metre avoids dividing by zero.
            remaining = Math.round(durationSeconds * fallbackMeters
                    / Math.max(1.0, distanceMeters));
        }
        // Clamps negative results, for example from a negative fallback distance, to zero.
        return Math.max(0L, remaining);
    }

    /**
     * Goes through the private constructor, so an invalid revision throws IllegalArgumentException
     * and this route is left unchanged.
     */
    public ZallenoRoute withRoutingRevision(String revision) {
        return new ZallenoRoute(geometry, steps, distanceMeters, durationSeconds,
                movingSeconds, entryDelays, junctionIndices, revision);
    }
}
