package cn.zalleno.mapsdk.internal;

import java.util.List;

/**
 * Mutable holder for a position, bearing, a point list and a start and end time.
 */
public final class TrackSnapshot {
  public double latitude;
  public double longitude;
  public double bearing;
  public List points;
  public long startTime;
  public long endTime;
}
