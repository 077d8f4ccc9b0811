/*
 * Immutable turn record whose constructor throws IllegalArgumentException for a NaN, infinite or
 * negative angle or distance; zero passes, and the angle has no upper bound, so 370 is accepted.
 */
package cn.zalleno.mapsdk.internal;

public final class Turn {
    public final long startNodeId;
    public final long endNodeId;
    public final double angle;
    public final double distance;

    public Turn(long startNodeId, long endNodeId, double angle, double distance) {
        if (Double.isInfinite(angle) || Double.isNaN(angle) || angle < 0
                || Double.isInfinite(distance) || Double.isNaN(distance) || distance < 0) {
            throw new IllegalArgumentException("Invalid turn");
        }
        this.startNodeId = startNodeId;
        this.endNodeId = endNodeId;
        this.angle = angle;
        this.distance = distance;
    }
}
