package cn.zalleno.mapsdk.internal;

/** The coordinate system the map displays in (an app.model.CoordinateSystem). */
public final class CoordinateContext {
    public final Object coordinateSystem;

    public CoordinateContext(Object coordinateSystem) {
        this.coordinateSystem = coordinateSystem;
    }
}
