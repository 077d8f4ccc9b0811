/*
 * Mutable drawing style with defaults: draw order, visibility, type, dash flag, fill, outline and
 * line colours, and width.
 */
package app.geo;

/**
 * 用于定义绘制样式的一组参数。
 */
public final class RouteStyle {
  public int zIndex = 0;
  public boolean visible = true;
  public int type = 0;
  public boolean dashed = false;
  public int fillColor = 0x221268e5, outlineColor = 0x881268e5, lineColor = 0xff1268e5;
  public float width = 1;
}
