package app.geo;

import java.util.Objects;

/** 用于设置视野的相机位置。 */
public final class CameraPosition {
  /** 相机目标点（WGS84）。 */
  public final Wgs84Point target;
  /** 地图缩放级别。 */
  public final float zoom;
  /** 视角倾斜角度。 */
  public final float tilt;
  /** 视图朝向对应的方位角。 */
  public final float bearing;

  /**
   * @param target 相机目标点（WGS84）
   * @param zoom 地图缩放级别
   * @param tilt 视角倾斜角度
   * @param bearing 视图朝向对应的方位角
   */
  public CameraPosition(
      Wgs84Point target, float zoom, float tilt, float bearing) {
    // Only target is checked, and a null target throws NullPointerException. zoom, tilt and
    // bearing are stored without any range check.
    this.target = Objects.requireNonNull(target);
    this.zoom = zoom;
    this.tilt = tilt;
    this.bearing = bearing;
  }
}
