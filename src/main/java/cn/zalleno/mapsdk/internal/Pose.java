/*
 * Immutable heading, pitch and roll; the heading is normalised into [0, 360), so 370 becomes 10
 * and -90 becomes 270.
 */
package cn.zalleno.mapsdk.internal;

public final class Pose {

  public final double heading;

  public final double pitch;

  public final double roll;

  public Pose(double heading, double pitch, double roll) {
    this.heading = ((heading % 360.0) + 360.0) % 360.0;
    this.pitch = pitch;
    this.roll = roll;
  }
}
