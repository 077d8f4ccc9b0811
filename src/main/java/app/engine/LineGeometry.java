package app.engine;

/** A line in the map's display coordinates; each row is [latitude, longitude]. */
public final class LineGeometry {
    public final double[][] coords;

    public LineGeometry(double[][] coords) {
        this.coords = coords;
    }
}
