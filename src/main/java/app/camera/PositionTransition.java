package app.camera;

import cn.zalleno.mapsdk.api.ZallenoLatLng;

/** The camera target a follow ease starts from, and when it started (uptime). */
public final class PositionTransition {
    public ZallenoLatLng origin;
    public long startedAtMillis;
}
