/*
 * Application-wide state for the demo: onCreate builds the SDK instance, and the fields hold the
 * order id, default origin and destination, navigation language and navigation revision data that
 * activities read and update.
 */
package cn.zalleno.deliveryexample;

import sdk.MapSdk;

import tracking.Tracker;

import location.LocationStatus;

import android.app.Application;

import cn.zalleno.mapsdk.delivery.DeliveryPoint;

/**
 * 示例应用，保存 SDK 实例与配送状态。
 */
public final class DeliveryApp extends Application {
    public final String orderId = "demo-order";
    public MapSdk sdk;
    public DeliveryPoint origin = DeliveryPoint.wgs84(21.67623, 100.02228);
    public DeliveryPoint destination = DeliveryPoint.wgs84(21.678, 100.024);
    public String language = "zh-CN";
    /**
     * Revision sent with each navigation; startNavigation raises it only when a "direct"
     * destination differs from lastDirectPoint.
     */
    public long sequence;
    public DeliveryPoint lastDirectPoint;
    public Tracker tracker;
    public LocationStatus lastStatus;

    @Override
    public final void onCreate() {
        super.onCreate();
        // Set in onCreate after super.onCreate, before any activity of the app is created, so
        // activities can read app.sdk.
        sdk = new MapSdk(this);
    }
}
