/*
 * Describes a point of interest: id, name, category, location and an optional building, plus
 * extras that chained with-methods change on this same instance. Null text arguments become empty
 * strings, or a fixed default for category, so the five string getters never return null. When a
 * vehicle entrance is set, it replaces the plain location as the navigation target.
 */
package cn.zalleno.mapsdk.api;

import common.MapCopies;

import java.util.Collections;
import java.util.Map;

public final class ZallenoPoi {
    private final long id;
    private final String name;
    private final String category;
    private final ZallenoLatLng location;
    private final ZallenoBuilding building;
    private ZallenoLatLng vehicleEntrance;
    private Long entranceRoadId;
    private Map<String, Object> display = Collections.emptyMap();
    /**
     * A POI counts as navigable until withNavigable(false) is called.
     */
    private boolean navigable = true;
    private String publicPlaceId = "";
    private String searchAreaLabel = "";
    private String searchLabel = "";

    public ZallenoPoi(long id, String name, String category, ZallenoLatLng location) {
        this(id, name, category, location, null);
    }

    public ZallenoPoi(long id, String name, String category, ZallenoLatLng location, ZallenoBuilding building) {
        this.id = id;
        this.name = name == null ? "" : name;
        this.category = category == null ? "其他" : category;
        this.location = location;
        this.building = building;
    }

    public long getId() { return id; }
    public String getName() { return name; }
    public String getCategory() { return category; }
    public ZallenoLatLng getLocation() { return location; }
    public ZallenoBuilding getBuilding() { return building; }
    public Map<String, Object> getDisplay() { return display; }
    public boolean isNavigable() { return navigable; }
    public String getPublicPlaceId() { return publicPlaceId; }
    /**
     * True only for ids that begin with "area-"; the empty default gives false.
     */
    public boolean isMapArea() { return publicPlaceId.startsWith("area-"); }
    public String getSearchAreaLabel() { return searchAreaLabel; }
    /**
     * An empty search label, including the default or one set to null, falls back to the name.
     */
    public String getSearchLabel() { return searchLabel.isEmpty() ? name : searchLabel; }
    public ZallenoLatLng getVehicleEntrance() { return vehicleEntrance; }
    public ZallenoLatLng getNavigationLocation() {
        // Navigation goes to the vehicle entrance when one is set, otherwise to the POI location;
        // passing null to withVehicleEntrance restores the location.
        return vehicleEntrance == null ? location : vehicleEntrance;
    }
    public Long getEntranceRoadId() { return entranceRoadId; }
    public ZallenoPoi withDisplay(Map<String, ?> display) {
        this.display = MapCopies.copyOf(display);
        return this;
    }
    public ZallenoPoi withNavigable(boolean navigable) {
        this.navigable = navigable;
        return this;
    }
    public ZallenoPoi withPublicPlaceId(String publicPlaceId) {
        this.publicPlaceId = publicPlaceId == null ? "" : publicPlaceId;
        return this;
    }
    public ZallenoPoi withSearchAreaLabel(String searchAreaLabel) {
        this.searchAreaLabel = searchAreaLabel == null ? "" : searchAreaLabel;
        return this;
    }
    public ZallenoPoi withSearchLabel(String searchLabel) {
        this.searchLabel = searchLabel == null ? "" : searchLabel;
        return this;
    }
    /**
     * Both fields are set together, so every call also replaces the road id, even with null.
     */
    public ZallenoPoi withVehicleEntrance(ZallenoLatLng vehicleEntrance, Long entranceRoadId) {
        this.vehicleEntrance = vehicleEntrance;
        this.entranceRoadId = entranceRoadId;
        return this;
    }
}
