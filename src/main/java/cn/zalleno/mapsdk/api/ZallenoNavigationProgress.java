/*
 * Captures one moment of navigation: current location, remaining distance and time, an
 * instruction, distance to the maneuver, and off-route, approaching-start and arrived flags with a
 * maneuver index. Every field is final and set once, through the nine-argument constructor.
 */
package cn.zalleno.mapsdk.api;

public final class ZallenoNavigationProgress {
    private final ZallenoLatLng location;
    private final double remainingMeters;
    private final long remainingSeconds;
    private final String instruction;
    private final double distanceToManeuverMeters;
    private final boolean offRoute;
    private final boolean approachingStart;
    private final boolean arrived;
    private final int maneuverIndex;

    public ZallenoNavigationProgress(ZallenoLatLng location, double remainingMeters,
            long remainingSeconds, String instruction,
            double distanceToManeuverMeters, boolean offRoute) {
        // The short form sets approachingStart and arrived to false and maneuverIndex to -1, which
        // marks that no index was supplied.
        this(location, remainingMeters, remainingSeconds, instruction,
                distanceToManeuverMeters, offRoute, false, false, -1);
    }

    public ZallenoNavigationProgress(ZallenoLatLng location, double remainingMeters,
            long remainingSeconds, String instruction,
            double distanceToManeuverMeters, boolean offRoute,
            boolean approachingStart, boolean arrived, int maneuverIndex) {
        this.location = location;
        this.remainingMeters = remainingMeters;
        this.remainingSeconds = remainingSeconds;
        this.instruction = instruction;
        this.distanceToManeuverMeters = distanceToManeuverMeters;
        this.offRoute = offRoute;
        this.approachingStart = approachingStart;
        this.arrived = arrived;
        this.maneuverIndex = maneuverIndex;
    }

    public ZallenoLatLng getLocation() { return location; }
    public double getRemainingMeters() { return remainingMeters; }
    public long getRemainingSeconds() { return remainingSeconds; }
    public String getInstruction() { return instruction; }
    public double getDistanceToManeuverMeters() { return distanceToManeuverMeters; }
    public boolean isOffRoute() { return offRoute; }
    public boolean isApproachingStart() { return approachingStart; }
    public boolean hasArrived() { return arrived; }
    /**
     * Returns -1 when the six-argument constructor built this object.
     */
    public int getManeuverIndex() { return maneuverIndex; }
}
