/*
 * Callbacks a host implements to receive collected coordinates, saved POIs and roads, building
 * actions, and errors.
 */
package cn.zalleno.mapsdk.api;

public interface ZallenoCollectionListener {
    void onCoordinateCollected(ZallenoLatLng point);
    void onPoiSaved(ZallenoPoi poi);
    void onRoadSaved(ZallenoRoad road);
    void onBuildingAction(long buildingId);
    String buildingActionLabel();
    void onCollectionError(String message);
}
