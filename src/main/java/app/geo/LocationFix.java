/*
 * Mutable holder for one location result: status, satellite count, position, accuracy and heading.
 */
package app.geo;

/** 一次定位结果。 */
public final class LocationFix {
  public int status, satellites;
  public Wgs84Point position;
  public double accuracy;
  public float heading;
}
