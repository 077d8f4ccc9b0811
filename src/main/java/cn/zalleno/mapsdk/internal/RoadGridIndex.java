package cn.zalleno.mapsdk.internal;

import cn.zalleno.mapsdk.api.ZallenoLatLng;
import cn.zalleno.mapsdk.api.ZallenoRoad;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;

/**
 * Spatial index of road segments for map matching. Cells are CELL_DEGREES square (about 55 m of
 * latitude, above the 30 m search radius). A segment goes into every cell of its end points'
 * cell box when that box is at most 3 × 3 cells; longer segments sit in spanningSegments, which
 * is always scanned. Roads sharing a vertex are connected. An interrupted build throws
 * CancellationException.
 */
public final class RoadGridIndex {
    static final double CELL_DEGREES = 0.0005;

    public final Map<String, List<RoadSegmentRef>> cells = new HashMap<>();
    public final List<RoadSegmentRef> spanningSegments = new ArrayList<>();
    public final Map<Long, Set<Long>> connections = new HashMap<>();
    public MapMatchResult lastMatch;
    public long lastMatchStamp;
    public int stableCount;
    public long stableRoadId = -1L;

    public RoadGridIndex(ArrayList<ZallenoRoad> roads) {
        Map<String, Set<Long>> roadsAtVertex = new HashMap<>();
        for (ZallenoRoad road : roads) {
            if (Thread.currentThread().isInterrupted()) {
                throw new CancellationException("road index build cancelled");
            }
            List<ZallenoLatLng> points = road.getPoints();
            for (int i = 0; i < points.size(); i++) {
                ZallenoLatLng point = points.get(i);
                String vertex = String.format(Locale.ROOT, "%.6f,%.6f", point.getLatitude(), point.getLongitude());
                roadsAtVertex.computeIfAbsent(vertex, k -> new HashSet<>()).add(road.getId());
                if (i == 0) continue;
                RoadSegmentRef segment = new RoadSegmentRef(road, points.get(i - 1), point);
                int x0 = cellOf(Math.min(segment.start.getLongitude(), point.getLongitude()));
                int x1 = cellOf(Math.max(segment.start.getLongitude(), point.getLongitude()));
                int y0 = cellOf(Math.min(segment.start.getLatitude(), point.getLatitude()));
                int y1 = cellOf(Math.max(segment.start.getLatitude(), point.getLatitude()));
                if (x1 - x0 > 2 || y1 - y0 > 2) {
                    spanningSegments.add(segment);
                    continue;
                }
                for (int x = x0; x <= x1; x++) {
                    for (int y = y0; y <= y1; y++) {
                        cells.computeIfAbsent(x + ":" + y, k -> new ArrayList<>()).add(segment);
                    }
                }
            }
        }
        for (Set<Long> ids : roadsAtVertex.values()) {
            if (ids.size() < 2) continue;
            for (Long id : ids) {
                Set<Long> linked = connections.computeIfAbsent(id, k -> new HashSet<>());
                for (Long other : ids) {
                    if (!other.equals(id)) linked.add(other);
                }
            }
        }
    }

    public static int cellOf(double degrees) {
        return (int) Math.floor(degrees / CELL_DEGREES);
    }
}
