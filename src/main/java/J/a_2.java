package J;

import cn.zalleno.mapsdk.delivery.DeliveryPoint;

/** A location result: the fix a, and b the measured distance in metres (null when nothing was measured). */
public final class a_2 {
    public final DeliveryPoint a;
    public final Double b;

    public a_2(DeliveryPoint a, Double b) {
        this.a = a;
        this.b = b;
    }
}
