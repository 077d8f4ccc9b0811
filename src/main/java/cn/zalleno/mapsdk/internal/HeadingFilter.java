/*
 * Smooths heading, pitch and tilt samples into a Pose. The first call, or any call while the
 * stored heading is not finite, seeds the state directly. Each later sample with a newer time
 * turns the heading toward a target with a 0.65 s time constant, capped at 60 degrees per second,
 * and eases pitch and tilt with a 0.45 s constant. A sample whose time is not after lastTime
 * changes nothing.
 */
package cn.zalleno.mapsdk.internal;

public final class HeadingFilter {

  public double heading = Double.NaN;

  public double targetHeading;

  public double pitch;

  public double tilt;

  public long lastTime;

  public final Pose smooth(double heading, double pitch, double tilt, long time) {
    // A non-finite input heading is replaced by the current heading, or by 0 when there is none
    // yet.
    if (Double.isInfinite(heading) || Double.isNaN(heading)) {
      heading = Double.isInfinite(this.heading) || Double.isNaN(this.heading) ? 0.0 : this.heading;
    }
    if (Double.isInfinite(this.heading) || Double.isNaN(this.heading)) {
      // Normalised into [0, 360); for example -30 becomes 330.
      this.heading = targetHeading = ((heading % 360.0) + 360.0) % 360.0;
      this.pitch = pitch;
      this.tilt = tilt;
      lastTime = time;
    } else if (time > lastTime) {
      // Only retarget when the new heading differs by more than 4 degrees.
      if (Math.abs(((((heading - targetHeading) % 360.0 + 360.0) % 360.0 + 180.0) % 360.0) - 180.0)
          > 4.0) {
        targetHeading = ((heading % 360.0) + 360.0) % 360.0;
      }
      // The step is capped at 100 ms. With dt 0.1, maxTurn is 6 degrees and the factor is
      // 1-e^(-0.1/0.65), about 0.143, so a 90-degree gap asks for about 12.9 degrees and is
      // clamped to 6.
      double dt = Math.min(100L, time - lastTime) / 1000.0;
      double maxTurn = 60.0 * dt;
      // Shortest signed difference in [-180, 180): a target of 350 from a current 10 gives -20.
      double headingDiff = ((((targetHeading - this.heading) % 360.0 + 360.0) % 360.0 + 180.0) % 360.0) - 180.0;
      double desiredHeadingTurn = headingDiff * -Math.expm1(-dt / 0.65);
      double signedTurn = Math.max(-maxTurn, Math.min(maxTurn, desiredHeadingTurn));
      this.heading = ((this.heading + signedTurn) % 360.0 + 360.0) % 360.0;
      double tiltAlpha = -Math.expm1(-dt / 0.45);
      this.pitch += (pitch - this.pitch) * tiltAlpha;
      this.tilt += (tilt - this.tilt) * tiltAlpha;
      lastTime = time;
    }
    return new Pose(this.heading, this.pitch, this.tilt);
  }
}
