package sdk;

import location.LocationSource;

import model.TrackingHandle;

import android.content.Context;

import cn.zalleno.mapsdk.internal.SdkState;

/**
 * SDK 客户端（DeliveryLocationClient）：应用启动时创建一次，同一时间最多持有一个配送定位订阅。
 */
public final class MapSdk {
    public final LocationSource locationSource;
    public boolean closed;
    /** Read by DispatchTask 2: a stop during a restart publishes no status. */
    public boolean restarting;
    public volatile TrackingHandle trackingClient;
    /** Removes the location subscription when run (DispatchTask 3). */
    public Runnable subscription;

    public MapSdk(Context context) {
        locationSource = new LocationSource(context);
        SdkState.initialized = true;
    }

    /** Closes the tracking handle and removes the location subscription, if any. */
    public void stopLocationTracking() {
        TrackingHandle handle = trackingClient;
        trackingClient = null;
        if (handle != null) {
            handle.close();
        }
        Runnable unsubscribe = subscription;
        subscription = null;
        if (unsubscribe != null) {
            unsubscribe.run();
        }
    }
}
