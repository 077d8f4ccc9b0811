/*
 * Tests conversion between WGS84 and the GCJ-02 and BD-09 systems through CoordinateConverter and
 * the DeliveryPoint factories. A forward shift followed by its inverse must cancel out, and points
 * outside the shifted region must pass through unchanged. BD-09 input that lies outside that
 * region or is out of range must be refused with a message carrying a code prefix.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.zalleno.mapsdk.delivery.DeliveryPoint;
import common.CoordinatePair;
import common.CoordinateSystem;
import geo.CoordinateConverter;
import org.junit.Test;

public class CoordinateTest {
    @Test
    public void wgs84ToGcj02AndBackRoundTrips() {
        CoordinatePair gcj = CoordinateConverter.fromWgs84(21.676, 100.022);
        assertTrue("GCJ-02 is offset by tens of metres",
                Math.abs(gcj.longitude - 100.022) > 1e-4 || Math.abs(gcj.latitude - 21.676) > 1e-4);
        // fromGcj02 inverts the shift to within 1e-5 degrees, about a metre.
        DeliveryPoint back = DeliveryPoint.fromGcj02(gcj.latitude, gcj.longitude);
        assertEquals(21.676, back.latitude, 1e-5);
        assertEquals(100.022, back.longitude, 1e-5);
    }

    @Test
    public void outsideChinaIsUnchanged() {
        // Paris lies outside the region the shift applies to, so both directions return the input
        // exactly (delta 0).
        CoordinatePair paris = CoordinateConverter.fromWgs84(48.8566, 2.3522);
        assertEquals(48.8566, paris.latitude, 0);
        assertEquals(2.3522, paris.longitude, 0);
        DeliveryPoint point = DeliveryPoint.fromGcj02(48.8566, 2.3522);
        assertEquals(2.3522, point.longitude, 0);
    }

    @Test
    public void bd09GoesThroughGcj02ToWgs84() {
        // BD-09 adds about 0.0065/0.006 degrees to GCJ-02; the result lands near the WGS84 origin.
        CoordinatePair gcj = CoordinateConverter.fromWgs84(21.676, 100.022);
        // These lines apply the GCJ-02 to BD-09 formula by hand, so fromCoordinate must undo both
        // layers to get back near the WGS84 start.
        double x = gcj.longitude, y = gcj.latitude;
        double z = Math.hypot(x, y) + 2e-5 * Math.sin(y * Math.PI * 3000.0 / 180.0);
        double theta = Math.atan2(y, x) + 3e-6 * Math.cos(x * Math.PI * 3000.0 / 180.0);
        DeliveryPoint point = DeliveryPoint.fromCoordinate(new CoordinatePair(
                z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065, CoordinateSystem.BD09));
        assertEquals(21.676, point.latitude, 2e-5);
        assertEquals(100.022, point.longitude, 2e-5);
    }

    @Test
    public void bd09OutsideTheModelOrInvalidIsRejected() {
        for (double[] bd : new double[][] {{48.8566, 2.3522}, {Double.NaN, 100.0}, {91.0, 100.0}}) {
            try {
                DeliveryPoint.fromCoordinate(new CoordinatePair(bd[0], bd[1], CoordinateSystem.BD09));
                fail("accepted " + bd[0] + "," + bd[1]);
            } catch (IllegalArgumentException expected) {
                // The prefix depends on the case: NaN or a latitude above 90 gives
                // INVALID_COORDINATE, while the valid Paris point gives COORDINATE_REGION.
                assertTrue(expected.getMessage().startsWith(Double.isNaN(bd[0]) || bd[0] > 90
                        ? "INVALID_COORDINATE" : "COORDINATE_REGION"));
            }
        }
    }
}
