package cn.zalleno.mapsdk.internal;

/** Guidance phase: confirming the driving direction, following the route, or asked to turn around. */
public enum GuidanceMode {
    CONFIRMING,
    TRACKING,
    TURN_AROUND
}
