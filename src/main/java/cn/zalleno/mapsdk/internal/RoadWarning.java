package cn.zalleno.mapsdk.internal;

/** A road event on the route: a closure or a construction zone between two distances along it. */
public final class RoadWarning {
    public final long id;
    public final boolean closure;
    public final double alongMeters;
    public final double endAlongMeters;

    public RoadWarning(long id, boolean closure, double alongMeters, double endAlongMeters) {
        this.id = id;
        this.closure = closure;
        this.alongMeters = alongMeters;
        this.endAlongMeters = endAlongMeters;
    }
}
