/*
 * Defines five fixed constants that name the available collection modes.
 */
package cn.zalleno.mapsdk.api;

public enum CollectionMode {
    NONE,
    POI,
    COORDINATE,
    ROAD,
    ROUTE_POINTS
}
