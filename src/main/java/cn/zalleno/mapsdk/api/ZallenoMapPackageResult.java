/*
 * Reports what a map package contains: road, POI and building counts, a generation timestamp
 * string and attribution lines, all fixed at construction.
 */
package cn.zalleno.mapsdk.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ZallenoMapPackageResult {
    private final int roadCount;
    private final int poiCount;
    private final int buildingCount;
    private final String generatedAt;
    private final List<String> attributions;

    public ZallenoMapPackageResult(int roadCount, int poiCount, String generatedAt, List<String> attributions) {
        // The building count is zero for callers that use this shorter form.
        this(roadCount, poiCount, 0, generatedAt, attributions);
    }

    public ZallenoMapPackageResult(int roadCount, int poiCount, int buildingCount, String generatedAt, List<String> attributions) {
        this.roadCount = roadCount;
        this.poiCount = poiCount;
        this.buildingCount = buildingCount;
        this.generatedAt = generatedAt;
        // Copies the attributions into an unmodifiable list, so the caller's list can change
        // afterwards without effect; a null list throws NullPointerException.
        this.attributions = Collections.unmodifiableList(new ArrayList<>(attributions));
    }

    public int getRoadCount() { return roadCount; }
    public int getPoiCount() { return poiCount; }
    public int getBuildingCount() { return buildingCount; }
    public String getGeneratedAt() { return generatedAt; }
    public List<String> getAttributions() { return attributions; }
}
