/*
 * Immutable latitude and longitude tagged with an index; the constructor takes the index first.
 */
package cn.zalleno.mapsdk.internal;

public final class Waypoint {

  public final double latitude;

  public final double longitude;

  public final int index;

  public Waypoint(int index, double latitude, double longitude) {
    this.latitude = latitude;
    this.longitude = longitude;
    this.index = index;
  }
}
