/*
 * Classifies a maneuver point as front, behind, left or right of the travel direction, at most
 * once per location fix, and debounces the result. The origin-to-maneuver distance is split, by
 * the angle between its bearing and the estimate's bearing, into forward and lateral parts. These
 * are compared with a margin that grows with poor accuracy. UNKNOWN and BEHIND reach stableSide at
 * once; LEFT, RIGHT and FRONT must be seen on two fixes in a row.
 */
package cn.zalleno.mapsdk.internal;

import cn.zalleno.mapsdk.api.ZallenoLatLng;

public final class SideTracker {

  public long lastStamp;

  public long stamp;

  public RelativeSide lastSide;

  public RelativeSide stableSide;

  public int sameCount;

  public int frames;

  /** Fix stamp of the last arrival confirmation, and how many fixes in a row confirmed it. */
  public long lastConfirmedFix;

  public int arrivalConfirmations;

  public final void update(
      ZallenoLatLng origin, ZallenoLatLng maneuver, LocationEstimate estimate) {
    RelativeSide side;
    // Missing points, an invalid estimate or a non-finite bearing set stableSide to UNKNOWN
    // without touching lastStamp or sameCount.
    if (origin == null || maneuver == null || !estimate.valid || Double.isInfinite(estimate.bearing) || Double.isNaN(estimate.bearing)) {
      stableSide = RelativeSide.UNKNOWN;
    } else if (estimate.fixStamp == this.lastStamp) {
    } else {
      this.lastStamp = estimate.fixStamp;
      if (Double.isInfinite(estimate.bearing) || Double.isNaN(estimate.bearing)) {
        side = RelativeSide.UNKNOWN;
      } else if (Double.isInfinite(estimate.accuracy)
          || Double.isNaN(estimate.accuracy)
          || estimate.accuracy <= 0.0
          || estimate.accuracy > 25.0) {
        // An accuracy outside (0, 25] is too uncertain to classify.
        side = RelativeSide.UNKNOWN;
      } else {
        double distance = GeoMath.distance(origin, maneuver);
        double angle = Math.toRadians(GeoMath.bearing(origin, maneuver) - estimate.bearing);
        double forward = Math.cos(angle) * distance;
        double lateral = Math.sin(angle) * distance;
        // The margin is at least 6, else 1.2 times the accuracy; accuracy 10 gives 12. With
        // distance 50 and a relative angle of 90 degrees, forward is about 0 and lateral is 50,
        // above 12, so the result is RIGHT.
        double margin = Math.max(6.0, estimate.accuracy * 1.2);
        // BEHIND needs forward below -max(12, margin), with the forward part larger than the
        // lateral part.
        if (forward < -Math.max(12.0, margin) && Math.abs(forward) > Math.abs(lateral)) {
          side = RelativeSide.BEHIND;
        } else if (lateral > margin) {
          side = RelativeSide.RIGHT;
        } else if (lateral < -margin) {
          side = RelativeSide.LEFT;
        } else if (forward > margin && Math.abs(lateral) < margin * 0.7) {
          side = RelativeSide.FRONT;
        } else {
          side = RelativeSide.UNKNOWN;
        }
      }
      // Counts consecutive fixes with the same raw side; a change restarts the count at 1.
      this.sameCount = (side == this.lastSide) ? (this.sameCount + 1) : 1;
      this.lastSide = side;
      if (side == RelativeSide.UNKNOWN || side == RelativeSide.BEHIND || this.sameCount >= 2) {
        this.stableSide = side;
      }
    }
  }
}
