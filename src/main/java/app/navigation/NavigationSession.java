package app.navigation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.math.NavigationTask;

import cn.zalleno.mapsdk.api.ZallenoLatLng;
import cn.zalleno.mapsdk.api.ZallenoRoad;
import cn.zalleno.mapsdk.api.ZallenoRoute;
import cn.zalleno.mapsdk.internal.HttpStatusException;
import cn.zalleno.mapsdk.internal.RoadGridIndex;

import common.ManifestMetadata;

import f0.OfflineSession;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import k.RouteLoader;

/**
 * Plans routes on the device. The roads of the manifest's DATASET_ID are fetched from SERVICE_URL into a kept copy
 * in the files dir; when the service can't be reached the kept copy is used and the route counts as offline. The
 * route is planned on a worker, then the road index for it is built (NavigationTask 3 → 4) and guidance starts:
 * callback.onRouteReady on the main thread, with roadIndex set. Only the latest request is answered.
 */
public final class NavigationSession implements AutoCloseable {
    public interface Callback {
        void onRouteReady(ZallenoRoute route);

        void onRouteFailed(String message);
    }

    public final Context context;
    public final Callback callback;
    public final String serviceUrl;
    public final String datasetId;
    public final Handler handler = new Handler(Looper.getMainLooper());
    final ExecutorService executor = Executors.newSingleThreadExecutor();
    public boolean released;
    public boolean routing;
    /** The last route was planned on the kept copy because the service could not be reached. */
    public boolean offline;
    public long routeRequestId;
    public long indexRequestId;
    public ZallenoRoute route;
    public RoadGridIndex roadIndex;
    public Future<?> indexFuture;
    public boolean waitingForIndex;
    volatile OfflineSession source;
    public final Runnable routeTimeout = this::timeOut;

    public NavigationSession(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
        serviceUrl = ManifestMetadata.getString(context, "cn.zalleno.maps.SERVICE_URL", "https://tiles.example");
        datasetId = ManifestMetadata.getString(context, "cn.zalleno.maps.DATASET_ID", "town");
    }

    void timeOut() {
        if (routing) {
            routing = false;
            routeRequestId++;
            callback.onRouteFailed("路线规划超时");
        }
    }

    /** Where the roads of a dataset are kept (also NaviTask mode 2's RouteRequest.path). */
    public static File keptCopy(Context context, String datasetId) {
        return new File(context.getFilesDir(), "zalleno-roads-" + datasetId + ".json");
    }

    /** Plans from → to, leaving out avoidRoads (road ids); answers after 30 s at the latest. */
    public void requestRoute(ZallenoLatLng from, ZallenoLatLng to, Set<Long> avoidRoads) {
        long id = ++routeRequestId;
        routing = true;
        handler.removeCallbacks(routeTimeout);
        handler.postDelayed(routeTimeout, 30_000);
        executor.execute(() -> plan(id, from, to, avoidRoads));
    }

    void plan(long id, ZallenoLatLng from, ZallenoLatLng to, Set<Long> avoidRoads) {
        File copy = keptCopy(context, datasetId);
        OfflineSession session = new OfflineSession(serviceUrl, datasetId,
                ManifestMetadata.load(context, serviceUrl, datasetId), null);
        source = session;
        try {
            boolean unreachable = false;
            try {
                session.fetch(copy);
            } catch (HttpStatusException answered) {
                throw answered;
            } catch (IOException failed) {
                if (released || !copy.isFile()) throw failed;
                unreachable = true;
            }
            session.open(copy.getPath());
            ArrayList<ZallenoRoad> roads = session.roads;
            ZallenoRoute planned = RouteLoader.plan(roads, from, to, avoidRoads);
            boolean fromCopy = unreachable;
            handler.post(() -> onPlanned(id, planned, roads, fromCopy));
        } catch (Exception failed) {
            handler.post(new NavigationTask(2, id, this, failed));
        } finally {
            session.close();
            if (source == session) source = null;
        }
    }

    void onPlanned(long id, ZallenoRoute planned, ArrayList<ZallenoRoad> roads, boolean fromCopy) {
        if (released || id != routeRequestId) return;
        handler.removeCallbacks(routeTimeout);
        routing = false;
        route = planned;
        offline = fromCopy;
        roadIndex = null;
        waitingForIndex = true;
        if (indexFuture != null) indexFuture.cancel(true);
        indexFuture = executor.submit(new NavigationTask(3, ++indexRequestId, this, roads));
    }

    /** The route and its road index are ready (or the index failed): guidance can start. */
    public void startGuidance() {
        waitingForIndex = false;
        callback.onRouteReady(route);
    }

    @Override
    public void close() {
        released = true;
        handler.removeCallbacks(routeTimeout);
        executor.shutdownNow();
        OfflineSession session = source;
        if (session != null) session.close();
    }
}
