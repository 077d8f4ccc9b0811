package J;

import cn.zalleno.mapsdk.delivery.DeliveryPoint;

/** A location result: the fix, and the measured distance in metres (null when nothing was measured). */
public final class LocationResult {
    public final DeliveryPoint point;
    public final Double distance;

    public LocationResult(DeliveryPoint point, Double distance) {
        this.point = point;
        this.distance = distance;
    }
}
