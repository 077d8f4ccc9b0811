/*
 * Mutable holder of public fields with no behaviour or validation; any field may be null or zero.
 */
package cn.zalleno.mapsdk.internal;

import cn.zalleno.mapsdk.api.ZallenoLatLng;

public final class NaviState {
    public ZallenoLatLng position;
    public double heading, progress, lateralOffset;
    public GraphEdge edge;
    public int edgeIndex;
}
