package cn.zalleno.mapsdk.internal;

import java.util.List;

/**
 * The navigation camera's heading along the route: the heading shown, a candidate heading waiting
 * to be shown, the route bearing, the route geometry it was taken from, when that bearing was
 * computed and since when the candidate has held (uptime).
 */
public final class TrackSnapshot {
  public double shownHeading;
  public double candidateHeading;
  public double routeBearing;
  public List points;
  public long updatedAtMillis;
  public long candidateSinceMillis;
}
