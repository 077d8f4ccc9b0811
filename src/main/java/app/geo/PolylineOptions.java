package app.geo;

import java.util.ArrayList;

/** 定义可见折线的参数。 */
public final class PolylineOptions {
  /**
   * 组成折线的顶点列表。
   *
   * <p>定义折线的顶点必须是 WGS84 坐标系。
   */
  public final ArrayList<Wgs84Point> points = new ArrayList<>();

  /** 折线颜色。 */
  public int color = 0xff2678ee;

  /** 折线宽度。 */
  public float width = 5;

  /**
   * 添加组成折线的顶点。
   *
   * <p>定义折线的顶点必须是 WGS84 坐标系。
   */
  public void addPoints(ArrayList<Wgs84Point> points) {
    // Appends after any existing points. Duplicates and null elements are kept, and a null list
    // throws.
    for (Wgs84Point point : points) {
      this.points.add(point);
    }
  }

  /**
   * 设置折线宽度。
   *
   * @param width 折线的宽度，必须为正数。
   */
  public void setWidth(float width) {
    // Rejects NaN, both infinities, zero and negatives.
    if (Float.isNaN(width) || Float.isInfinite(width) || width <= 0) {
      throw new IllegalArgumentException("Width must be positive");
    }
    this.width = width;
  }
}
