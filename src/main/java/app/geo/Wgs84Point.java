package app.geo;

import java.util.Objects;

/**
 * WGS84 坐标系下的经纬度点。
 */
public final class Wgs84Point {
  /** 纬度，以度为单位。*/
  public final double latitude;
  /** 经度，以度为单位。*/
  public final double longitude;

  /**
   * @param latitude 纬度，取值 [-90, 90]。
   * @param longitude 经度，取值 [-180, 180]。
   */
  public Wgs84Point(double latitude, double longitude) {
    // Rejecting NaN here is what lets equals compare with ==. The range limits accept the poles
    // and ±180 exactly.
    if (Double.isNaN(latitude)
        || Double.isInfinite(latitude)
        || Double.isNaN(longitude)
        || Double.isInfinite(longitude)
        || Math.abs(latitude) > 90
        || Math.abs(longitude) > 180) {
      throw new IllegalArgumentException("Invalid WGS84 coordinate");
    }
    this.latitude = latitude;
    this.longitude = longitude;
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof Wgs84Point)) {
      return false;
    }
    Wgs84Point w = (Wgs84Point) obj;
    // With ==, -0.0 and 0.0 count as equal, which is why hashCode folds negative zero into
    // positive zero.
    return this.latitude == w.latitude && this.longitude == w.longitude;
  }

  @Override
  public int hashCode() {
    // Normalise -0.0 to positive zero so points that are equal hash alike.
    return Objects.hash(latitude == 0 ? 0 : latitude, longitude == 0 ? 0 : longitude);
  }
}
