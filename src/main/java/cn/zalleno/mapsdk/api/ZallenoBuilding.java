/*
 * Holds one building's id, name, class, level count and outline points, with flags for field and
 * manual verification and a display map. The id, name, class, levels, points and field flag are
 * fixed at construction. Only the manual flag and the display map can change afterwards, through
 * with-methods that modify this same instance and return it for chaining.
 */
package cn.zalleno.mapsdk.api;

import common.MapCopies;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class ZallenoBuilding {
    private final long id;
    private final String name;
    private final String buildingClass;
    private final Integer levels;
    private final List<ZallenoLatLng> points;
    private final boolean fieldVerified;
    private boolean manuallyVerified;
    private Map<String, Object> display = Collections.emptyMap();

    public ZallenoBuilding(long id, String name, String buildingClass, Integer levels, List<ZallenoLatLng> points) {
        // Buildings made through this constructor start as not field-verified.
        this(id, name, buildingClass, levels, points, false);
    }

    public ZallenoBuilding(long id, String name, String buildingClass, Integer levels, List<ZallenoLatLng> points,
            boolean fieldVerified) {
        this.id = id;
        this.name = name;
        this.buildingClass = buildingClass;
        this.levels = levels;
        // Copies the caller's list before wrapping it, so later edits to that list do not reach
        // this building; a null list throws NullPointerException.
        this.points = Collections.unmodifiableList(new ArrayList<>(points));
        this.fieldVerified = fieldVerified;
    }

    public long getId() { return id; }
    public String getName() { return name; }
    public String getBuildingClass() { return buildingClass; }
    public Integer getLevels() { return levels; }
    public List<ZallenoLatLng> getPoints() { return points; }
    public boolean isFieldVerified() { return fieldVerified; }
    /**
     * Reports the same flag as isFieldVerified.
     */
    public boolean isLabelVerified() { return fieldVerified; }
    public boolean isManuallyVerified() { return manuallyVerified; }
    public Map<String, Object> getDisplay() { return display; }
    public ZallenoBuilding withDisplay(Map<String, ?> display) {
        this.display = MapCopies.copyOf(display);
        return this;
    }
    public ZallenoBuilding withManuallyVerified(boolean manuallyVerified) {
        this.manuallyVerified = manuallyVerified;
        return this;
    }
}
