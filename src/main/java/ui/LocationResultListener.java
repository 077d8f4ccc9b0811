/*
 * Shows location results and status messages in the activity's status text.
 */
package ui;

import J.LocationResult;

import app.math.LocationError;
import app.math.LocationListener;

import android.util.Log;

import cn.zalleno.deliveryexample.MainActivity;

public final class LocationResultListener implements LocationListener {
    public final MainActivity activity;

    public LocationResultListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLocation(LocationResult location, LocationError error) {
        // A non-null error wins. Otherwise the message depends only on whether location.distance is
        // null.
        activity.statusText.setText(error != null
                ? error.message
                : location.distance == null
                ? "已取得真实位置，可交给平台上传队列。" : "测量完成；是否允许送达由平台后台判定。");
    }

    /**
     * Joins tag and message as "tag: message", logs it as a warning under "DeliveryNavigation" and
     * shows the same text; for example, "gps" and "timeout" give "gps: timeout".
     */
    public void logStatus(String tag, String message) {
        String status = tag + ": " + message;
        Log.w("DeliveryNavigation", status);
        activity.statusText.setText(status);
    }
}
