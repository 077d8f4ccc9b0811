/*
 * Holds a water feature as an immutable record: id, name, type, geometry as text, a label
 * position, an entrance point and a map of display attributes. The display map is passed through
 * MapCopies.copyOf at construction; every other field keeps the caller's value, including null.
 */
package cn.zalleno.mapsdk.api;

import common.MapCopies;

import java.util.Map;

/**
 * Fields are stored as given, with no null defaults, unlike ZallenoRoad.
 */
public final class ZallenoWater {
    private final long id;
    private final String name;
    private final String type;
    /**
     * Geometry is kept as a string and is not parsed or validated here.
     */
    private final String geometry;
    /**
     * The label position is stored separately from the geometry, so it need not lie on or inside
     * the shape.
     */
    private final double labelLatitude;
    private final double labelLongitude;
    private final ZallenoLatLng entrance;
    private final Map<String, Object> display;

    public ZallenoWater(long id, String name, String type, String geometry, double labelLatitude, double labelLongitude, ZallenoLatLng entrance, Map<String, ?> display) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.geometry = geometry;
        this.labelLatitude = labelLatitude;
        this.labelLongitude = labelLongitude;
        this.entrance = entrance;
        // The display map is taken as Map<String, ?> and kept as the result of MapCopies.copyOf,
        // typed as Map<String, Object>.
        this.display = MapCopies.copyOf(display);
    }

    /**
     * Returns the map produced by MapCopies.copyOf at construction, not the caller's original map.
     */
    public Map<String, Object> getDisplay() {
        return display;
    }

    public ZallenoLatLng getEntrance() {
        return entrance;
    }

    public String getGeometry() {
        return geometry;
    }

    public long getId() {
        return id;
    }

    public double getLabelLatitude() {
        return labelLatitude;
    }

    public double getLabelLongitude() {
        return labelLongitude;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
