/*
 * Holds one immutable route instruction with its distance, an optional geometry index and a
 * three-state straight-announcement flag; withStraightNotice returns a classified copy.
 */
package cn.zalleno.mapsdk.api;

public final class ZallenoRouteStep {
    private final String instruction;
    private final double distanceMeters;
    /**
     * Set to -1 by the two-argument constructor when no geometry point is given.
     */
    private final int geometryIndex;
    /**
     * null means the step has not been classified; TRUE or FALSE records whether a straight-ahead
     * notice should be spoken.
     */
    private final Boolean straightNotice;

    public ZallenoRouteStep(String instruction, double distanceMeters) {
        this(instruction, distanceMeters, -1);
    }

    public ZallenoRouteStep(String instruction, double distanceMeters, int geometryIndex) {
        this(instruction, distanceMeters, geometryIndex, null);
    }

    private ZallenoRouteStep(String instruction, double distanceMeters, int geometryIndex, Boolean straightNotice) {
        this.straightNotice = straightNotice;
        this.instruction = instruction;
        this.distanceMeters = distanceMeters;
        this.geometryIndex = geometryIndex;
    }

    public double getDistanceMeters() {
        return distanceMeters;
    }

    public int getGeometryIndex() {
        return geometryIndex;
    }

    public String getInstruction() {
        return instruction;
    }

    public boolean hasStraightClassification() {
        return straightNotice != null;
    }

    public boolean shouldAnnounceStraight() {
        // Unclassified steps default to being announced.
        return straightNotice == null || straightNotice.booleanValue();
    }

    public ZallenoRouteStep withStraightNotice(boolean shouldAnnounce) {
        return new ZallenoRouteStep(instruction, distanceMeters, geometryIndex,
                Boolean.valueOf(shouldAnnounce));
    }
}
