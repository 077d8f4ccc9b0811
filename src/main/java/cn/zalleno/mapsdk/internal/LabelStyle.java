/*
 * Three label presets, each bundling a text size, a font family name, a halo width and a contrast
 * value in package-private fields.
 */
package cn.zalleno.mapsdk.internal;

public enum LabelStyle {
  DEFAULT( 10.5f, "sans-serif", 2.6f, 4.5),
  PLACE( 12.0f, "sans-serif-medium", 3.2f, 6.0),
  BUILDING( 11.0f, "sans-serif", 3.0f, 5.5);

  final float size;

  final String font;

  final float halo;

  final double contrast;

  LabelStyle(float size, String font, float halo, double contrast) {
    this.size = size;
    this.font = font;
    this.halo = halo;
    this.contrast = contrast;
  }
}
