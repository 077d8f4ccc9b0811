/*
 * Plans a car route over the roads of a road package. Graph splits car roads into pieces at shared
 * points, adds directed edges and searches over edges rather than nodes, so the rules for turning
 * from one edge onto the next can be checked. The start and destination are snapped onto the
 * nearest piece and enter as extra edges from node -1 and into node -2. build turns the cheapest
 * edge path into a ZallenoRoute with geometry, steps, segment times and junction indexes. A new
 * graph is built for every plan call.
 */
package k;

import android.content.Context;

import app.navigation2.RouteCallback;

import cn.zalleno.mapsdk.api.ZallenoLatLng;
import cn.zalleno.mapsdk.api.ZallenoLocationSample;
import cn.zalleno.mapsdk.api.ZallenoRoad;
import cn.zalleno.mapsdk.api.ZallenoRoute;
import cn.zalleno.mapsdk.api.ZallenoRouteStep;
import cn.zalleno.mapsdk.internal.GeoMath;
import cn.zalleno.mapsdk.internal.GraphEdge;

import f0.OfflineSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Set;

import navigation.RoadTurn;

/**
 * Plans car routes over a road package. Junction nodes are road ends and points shared by car roads; edges run
 * between them, one way only on one-way roads and roundabouts; cost is length × routingDistanceFactor; a road's
 * turn rules and noUTurn are checked when leaving it at a node. The fix and the destination snap to the nearest
 * car road.
 */
public final class RouteLoader {
    /**
     * Indexed by the result of turn(): 0 straight, 1 left, 2 right, 3 u-turn; TURN_TYPES gives the
     * rule names and TURN_WORDS the words used in step texts.
     */
    static final String[] TURN_TYPES = {"straight_on", "left_turn", "right_turn", "u_turn"};
    static final String[] TURN_WORDS = {"直行", "左转", "右转", "掉头"};
    /**
     * The only constructor argument this class keeps.
     */
    final ZallenoRoute activeRoute;

    public RouteLoader(Context context, String name, String version, String path, ZallenoRoute activeRoute, int kind) {
        this.activeRoute = activeRoute;
    }

    /** Plans on the package's roads from the service's last fix (else the route's start) to the route's end. */
    public void load(OfflineSession session, RouteCallback callback) {
        // The route needs at least one point; its last point is the destination.
        List<ZallenoLatLng> line = activeRoute.getGeometry();
        ZallenoLocationSample fix = callback.service.lastLocationSample;
        callback.onRouteLoaded(plan(session.roads, fix != null ? fix.getLocation() : line.get(0),
                line.get(line.size() - 1), Collections.<Long>emptySet()));
    }

    /** The cheapest car route, or IllegalStateException when there is none. */
    public static ZallenoRoute plan(List<ZallenoRoad> roads, ZallenoLatLng from, ZallenoLatLng to, Set<Long> avoidRoads) {
        return new Graph(roads, avoidRoads).route(from, to);
    }

    /** A directed edge with the road it lies on, its piece and direction, and its end bearings. */
    static final class Edge {
        final GraphEdge line;
        final ZallenoRoad road;
        /**
         * Index into the Graph's piece lists; forward means the edge follows the piece's point
         * order.
         */
        final int piece;
        final boolean forward;
        /**
         * Bearings of the first and last segment of the whole piece in the edge's direction, even
         * when the edge covers only part of it.
         */
        final double depart;
        final double arrive;

        Edge(GraphEdge line, ZallenoRoad road, int piece, boolean forward, double depart, double arrive) {
            this.line = line;
            this.road = road;
            this.piece = piece;
            this.forward = forward;
            this.depart = depart;
            this.arrive = arrive;
        }
    }

    /** Where a point meets the nearest car road: piece, segment, fraction along it, and the foot point. */
    static final class Snap {
        /**
         * A piece of -1 with infinite distance means no segment was found.
         */
        int piece = -1;
        int segment;
        double t;
        double dist = Double.POSITIVE_INFINITY;
        ZallenoLatLng foot;
    }

    static final class Graph {
        /**
         * Parallel lists indexed by piece: its road, its points and its two end node ids.
         */
        final ArrayList<ZallenoRoad> pieceRoad = new ArrayList<>();
        final ArrayList<List<ZallenoLatLng>> piecePoints = new ArrayList<>();
        final ArrayList<long[]> pieceNodes = new ArrayList<>();
        final ArrayList<Edge> edges = new ArrayList<>();
        /**
         * Outgoing edge ids per node; edges leaving the virtual start -1 are never added here.
         */
        final HashMap<Long, ArrayList<Integer>> out = new HashMap<>();

        Graph(List<ZallenoRoad> roads, Set<Long> avoidRoads) {
            ArrayList<ZallenoRoad> car = new ArrayList<>();
            HashMap<String, Integer> uses = new HashMap<>();
            for (ZallenoRoad road : roads) {
                // Roads not open to cars, avoided roads and roads with fewer than two points are
                // left out of the graph.
                if (!road.allowsCars() || avoidRoads.contains(road.getId()) || road.getPoints().size() < 2) continue;
                car.add(road);
                // Counts every occurrence of each exact coordinate text among car roads; a count
                // of two or more makes that point a junction.
                for (ZallenoLatLng p : road.getPoints()) uses.merge(key(p), 1, Integer::sum);
            }
            HashMap<String, Long> nodes = new HashMap<>();
            for (ZallenoRoad road : car) {
                List<ZallenoLatLng> points = road.getPoints();
                int start = 0;
                for (int i = 1; i < points.size(); i++) {
                    // An inner point used only once does not split the road, while the last point
                    // always ends a piece; roads [p,q,r] and [s,q,t] give pieces [p,q], [q,r],
                    // [s,q] and [q,t].
                    if (i < points.size() - 1 && uses.get(key(points.get(i))) < 2) continue;
                    List<ZallenoLatLng> part = points.subList(start, i + 1);
                    // Node ids are handed out 0, 1, 2… in the order coordinates are first seen.
                    long a = nodes.computeIfAbsent(key(part.get(0)), k -> (long) nodes.size());
                    long b = nodes.computeIfAbsent(key(part.get(part.size() - 1)), k -> (long) nodes.size());
                    int piece = pieceRoad.size();
                    pieceRoad.add(road);
                    piecePoints.add(part);
                    pieceNodes.add(new long[]{a, b});
                    add(piece, true, part, a, b);
                    // A one-way road gets only the edge along its point order.
                    if (!road.isOneWay()) add(piece, false, reversed(part), b, a);
                    start = i;
                }
            }
        }

        int add(int piece, boolean forward, List<ZallenoLatLng> points, long from, long to) {
            ZallenoRoad road = pieceRoad.get(piece);
            // Bearings come from the whole piece, while the length comes from the given points,
            // which may be a partial line.
            List<ZallenoLatLng> whole = forward ? piecePoints.get(piece) : reversed(piecePoints.get(piece));
            double length = 0;
            for (int i = 1; i < points.size(); i++) length += GeoMath.distance(points.get(i - 1), points.get(i));
            int id = edges.size();
            // Travel time is length divided by speed in m/s: 500 m at 36 km/h (10 m/s) gives 50 s.
            edges.add(new Edge(new GraphEdge(id, from, to, length, length / (road.getSpeedKph() / 3.6),
                    new ArrayList<>(points), road.getName()), road, piece, forward,
                    GeoMath.bearing(whole.get(0), whole.get(1)),
                    GeoMath.bearing(whole.get(whole.size() - 2), whole.get(whole.size() - 1))));
            // Edges from the virtual start are not indexed; they enter the search only as start
            // edges.
            if (from >= 0) out.computeIfAbsent(from, k -> new ArrayList<>()).add(id);
            return id;
        }

        Snap snap(ZallenoLatLng p) {
            Snap best = new Snap();
            // Projects locally to metres around p, shrinking longitude by cos(latitude); at 60°
            // latitude one degree of longitude counts as about 55,660 m.
            double kx = 111_320.0 * Math.cos(Math.toRadians(p.getLatitude()));
            double ky = 110_540.0;
            for (int piece = 0; piece < piecePoints.size(); piece++) {
                List<ZallenoLatLng> points = piecePoints.get(piece);
                for (int i = 0; i + 1 < points.size(); i++) {
                    ZallenoLatLng a = points.get(i);
                    ZallenoLatLng b = points.get(i + 1);
                    double ax = (a.getLongitude() - p.getLongitude()) * kx;
                    double ay = (a.getLatitude() - p.getLatitude()) * ky;
                    double dx = (b.getLongitude() - a.getLongitude()) * kx;
                    double dy = (b.getLatitude() - a.getLatitude()) * ky;
                    double len2 = dx * dx + dy * dy;
                    // The foot parameter is clamped to the segment; a zero-length segment gives t
                    // = 0.
                    double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / len2));
                    double dist = Math.hypot(ax + t * dx, ay + t * dy);
                    if (dist < best.dist) {
                        best.piece = piece;
                        best.segment = i;
                        best.t = t;
                        best.dist = dist;
                        best.foot = new ZallenoLatLng(a.getLatitude() + t * (b.getLatitude() - a.getLatitude()),
                                a.getLongitude() + t * (b.getLongitude() - a.getLongitude()));
                    }
                }
            }
            // Thrown when the graph has no car piece at all.
            if (best.piece < 0) throw new IllegalStateException("附近没有可行驶的道路");
            return best;
        }

        /** Index into TURN_TYPES of going from edge e onto edge f. */
        int turn(Edge e, Edge f) {
            // Leaving a piece back along itself is always a u-turn.
            if (e.piece == f.piece && e.forward != f.forward) return 3;
            // Normalises the bearing change to -180…180: arriving at 350° and departing at 10°
            // gives 20, which counts as straight.
            double delta = ((f.depart - e.arrive) % 360 + 540) % 360 - 180;
            // A change of 150° or more counts as a u-turn and 30° or less as straight; negative
            // values are left turns, positive ones right turns.
            return Math.abs(delta) >= 150 ? 3 : Math.abs(delta) <= 30 ? 0 : delta < 0 ? 1 : 2;
        }

        boolean allowed(Edge e, Edge f) {
            int turn = turn(e, f);
            // noUTurn blocks only u-turns that return onto the same piece.
            if (turn == 3 && e.piece == f.piece && e.road.getNavigationRules().noUTurn) return false;
            List<ZallenoLatLng> line = e.line.coordinates;
            ZallenoLatLng at = line.get(line.size() - 1);
            for (RoadTurn rule : e.road.getNavigationRules().turns) {
                // A rule applies only within 15 m of the edge's end point and with its bearing
                // within 45° of the arrival bearing.
                if (GeoMath.distance(at, new ZallenoLatLng(rule.latitude, rule.longitude)) > 15
                        || GeoMath.angleDiff(rule.bearing, e.arrive) > 45) continue;
                // "no_X" forbids turn X; any "only_Y" forbids every other turn, so under
                // only_right_turn going straight is refused.
                if (rule.type.equals("no_" + TURN_TYPES[turn])
                        || rule.type.startsWith("only_") && !rule.type.equals("only_" + TURN_TYPES[turn])) return false;
            }
            return true;
        }

        ZallenoRoute route(ZallenoLatLng from, ZallenoLatLng to) {
            Snap s = snap(from);
            Snap d = snap(to);
            List<ZallenoLatLng> sp = piecePoints.get(s.piece);
            List<ZallenoLatLng> dp = piecePoints.get(d.piece);
            boolean sTwoWay = !pieceRoad.get(s.piece).isOneWay();
            boolean dTwoWay = !pieceRoad.get(d.piece).isOneWay();
            ArrayList<Integer> starts = new ArrayList<>();
            // Virtual node -1 is the snapped fix, -2 the snapped destination.
            starts.add(add(s.piece, true, join(s.foot, sp.subList(s.segment + 1, sp.size()), null), -1,
                    pieceNodes.get(s.piece)[1]));
            if (sTwoWay) starts.add(add(s.piece, false, join(s.foot, reversed(sp.subList(0, s.segment + 1)), null),
                    -1, pieceNodes.get(s.piece)[0]));
            // Into the snapped destination from the piece's start node and, on a two-way road,
            // from its end node.
            add(d.piece, true, join(null, dp.subList(0, d.segment + 1), d.foot), pieceNodes.get(d.piece)[0], -2);
            if (dTwoWay) add(d.piece, false, join(null, reversed(dp.subList(d.segment + 1, dp.size())), d.foot),
                    pieceNodes.get(d.piece)[1], -2);
            if (s.piece == d.piece) {
                // The destination lies ahead when its segment comes later, or is the same segment
                // with t no smaller: segment 2 at t 0.3 before segment 2 at t 0.7 is ahead.
                boolean ahead = s.segment < d.segment || s.segment == d.segment && s.t <= d.t;
                if (ahead) starts.add(add(s.piece, true,
                        join(s.foot, sp.subList(s.segment + 1, d.segment + 1), d.foot), -1, -2));
                if (!ahead && sTwoWay) starts.add(add(s.piece, false,
                        join(s.foot, reversed(sp.subList(d.segment + 1, s.segment + 1)), d.foot), -1, -2));
            }
            // Sized after the virtual edges were added, so their ids are covered.
            double[] cost = new double[edges.size()];
            int[] previous = new int[edges.size()];
            Arrays.fill(cost, Double.POSITIVE_INFINITY);
            Arrays.fill(previous, -1);
            // Entries are [cost, edge id]; an entry whose cost no longer matches cost[id] is stale
            // and skipped when polled.
            PriorityQueue<double[]> queue = new PriorityQueue<>((x, y) -> Double.compare(x[0], y[0]));
            for (int id : starts) {
                // An edge's cost includes its own weight, so a path's cost is the sum of its
                // edges' weights.
                cost[id] = weight(edges.get(id));
                queue.add(new double[]{cost[id], id});
            }
            int found = -1;
            while (!queue.isEmpty()) {
                double[] top = queue.poll();
                int id = (int) top[1];
                if (top[0] > cost[id]) continue;
                Edge edge = edges.get(id);
                // The search stops at the first edge into the destination taken from the queue.
                if (edge.line.endNodeId == -2) {
                    found = id;
                    break;
                }
                for (int next : out.getOrDefault(edge.line.endNodeId, new ArrayList<>())) {
                    if (!allowed(edge, edges.get(next))) continue;
                    double c = cost[id] + weight(edges.get(next));
                    if (c < cost[next]) {
                        cost[next] = c;
                        previous[next] = id;
                        queue.add(new double[]{c, next});
                    }
                }
            }
            // Thrown when no allowed sequence of edges reaches the destination.
            if (found < 0) throw new IllegalStateException("没有可行驶的路线");
            ArrayList<Edge> path = new ArrayList<>();
            // Walks previous links back to a start edge, whose previous is -1.
            for (int id = found; id >= 0; id = previous[id]) path.add(0, edges.get(id));
            return build(path);
        }

        static double weight(Edge edge) {
            // Length scaled by the road's factor: 200 m with a factor of 1.5 weighs 300.
            return edge.line.distance * edge.road.routingDistanceFactor();
        }

        ZallenoRoute build(List<Edge> path) {
            ArrayList<ZallenoLatLng> geometry = new ArrayList<>();
            ArrayList<Double> moving = new ArrayList<>();
            ArrayList<Double> delays = new ArrayList<>();
            ArrayList<Integer> junctions = new ArrayList<>();
            ArrayList<String> texts = new ArrayList<>();
            ArrayList<Integer> at = new ArrayList<>();
            texts.add("沿" + path.get(0).road.getName() + "行驶");
            at.add(0);
            for (int i = 0; i < path.size(); i++) {
                Edge edge = path.get(i);
                if (i > 0) {
                    Edge before = path.get(i - 1);
                    int turn = turn(before, edge);
                    // Records the geometry index where consecutive edges meet.
                    junctions.add(geometry.size() - 1);
                    // A new step starts only on a turn or a change of road; going straight on the
                    // same road extends the current step.
                    if (turn != 0 || before.road.getId() != edge.road.getId()) {
                        texts.add(TURN_WORDS[turn] + "进入" + edge.road.getName());
                        at.add(geometry.size() - 1);
                    }
                }
                for (ZallenoLatLng p : edge.line.coordinates) {
                    ZallenoLatLng last = geometry.isEmpty() ? null : geometry.get(geometry.size() - 1);
                    // A point equal to the previous one is skipped, so shared edge ends appear
                    // once; every added segment gets one travel time and one zero delay.
                    if (last != null && key(last).equals(key(p))) continue;
                    if (last != null) {
                        moving.add(GeoMath.distance(last, p) / (edge.road.getSpeedKph() / 3.6));
                        delays.add(0.0);
                    }
                    geometry.add(p);
                }
            }
            // When start and destination snap to the same point, the point is doubled so the route
            // still has one zero-length segment.
            if (geometry.size() == 1) {
                geometry.add(geometry.get(0));
                moving.add(0.0);
                delays.add(0.0);
            }
            texts.add("到达目的地");
            at.add(geometry.size() - 1);
            double[] along = new double[geometry.size()];
            for (int i = 1; i < geometry.size(); i++) {
                along[i] = along[i - 1] + GeoMath.distance(geometry.get(i - 1), geometry.get(i));
            }
            ArrayList<ZallenoRouteStep> steps = new ArrayList<>();
            for (int i = 0; i < texts.size(); i++) {
                // A step runs from its own point to the next step's point; the closing arrival
                // step has length 0.
                int end = i + 1 < at.size() ? at.get(i + 1) : at.get(i);
                steps.add(new ZallenoRouteStep(texts.get(i), along[end] - along[at.get(i)], at.get(i)));
            }
            double seconds = 0;
            for (double value : moving) seconds += value;
            // The total time is the rounded sum of segment times, and the distance is the last
            // cumulative value.
            return new ZallenoRoute(geometry, steps, along[geometry.size() - 1], Math.round(seconds), moving, delays,
                    junctions);
        }
    }

    static String key(ZallenoLatLng p) {
        // Exact decimal text of both coordinates, so points join only when their doubles are
        // equal.
        return p.getLatitude() + "," + p.getLongitude();
    }

    static List<ZallenoLatLng> reversed(List<ZallenoLatLng> points) {
        ArrayList<ZallenoLatLng> copy = new ArrayList<>(points);
        Collections.reverse(copy);
        return copy;
    }

    static List<ZallenoLatLng> join(ZallenoLatLng first, List<ZallenoLatLng> middle, ZallenoLatLng last) {
        ArrayList<ZallenoLatLng> points = new ArrayList<>();
        if (first != null) points.add(first);
        points.addAll(middle);
        if (last != null) points.add(last);
        // Gives every edge at least two points.
        if (points.size() == 1) points.add(points.get(0));
        return points;
    }
}
