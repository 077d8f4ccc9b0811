/*
 * Position of a maneuver point relative to the direction of travel, as classified by SideTracker.
 */
package cn.zalleno.mapsdk.internal;

public enum RelativeSide {
  UNKNOWN,

  LEFT,

  RIGHT,

  FRONT,

  BEHIND
}
