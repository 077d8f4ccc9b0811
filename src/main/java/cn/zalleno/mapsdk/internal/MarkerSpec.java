package cn.zalleno.mapsdk.internal;

import app.geo.Wgs84Point;

/** What a marker shows: its kind, position and title. */
public final class MarkerSpec {
    public final int kind;
    public Wgs84Point position;
    public String title;

    public MarkerSpec(int kind) {
        this.kind = kind;
    }
}
