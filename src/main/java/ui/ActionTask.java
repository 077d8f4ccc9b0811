/*
 * Runs one demo-screen action chosen by the action code. Codes 0, 1 and 5 pass a new ActionTask
 * with code 2, 3 or 4 to requestLocationThen, so opening navigation and starting tracking wait on
 * that step. The other codes drive the navigation widget, start or stop delivery tracking, pick
 * night mode, change the pickup and dropoff points under one shared revision counter, or call
 * startNavigation. Every code above 12 takes the default branch to the dropoff point.
 */
package ui;

import app.callback.AppCallback;
import app.math.SdkTask;
import app.runtime.DispatchTask;

import C.e_2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cn.zalleno.deliveryexample.DeliveryApp;
import cn.zalleno.deliveryexample.MainActivity;
import cn.zalleno.mapsdk.delivery.DeliveryLocationService;
import cn.zalleno.mapsdk.internal.ThreadCheck;

import java.util.Set;

import model.TrackingHandle;

import sdk.LocationWidget;
import sdk.MapSdk;

import tracking.Tracker;

public final class ActionTask implements Runnable {
    public final int action;
    public final MainActivity activity;

    public ActionTask(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        switch (this.action) {
            case 0:
                // Codes 0 and 1 differ only in whether the navigation view later gets the typed
                // point as its destination.
                activity.requestLocationThen(new ActionTask(activity, 2));
                return;
            case 1:
                activity.requestLocationThen(new ActionTask(activity, 3));
                return;
            case 2:
                // 以输入坐标作为预置目的地打开导航界面。
                activity.navigationView.prepare(activity.app.sdk, activity.getInputPoint());
                activity.navigationView.show();
                return;
            case 3:
                // 不预置目的地，仅打开导航界面。
                activity.navigationView.prepare(activity.app.sdk, null);
                activity.navigationView.show();
                return;
            case 4: {
                // 开始后台配送定位：登记跟踪客户端、启动定位服务并订阅位置。
                DeliveryApp delivery = activity.app;
                MapSdk deliveryClient = delivery.sdk;
                AppCallback callback = new AppCallback(2, delivery);
                ThreadCheck.check();
                // A closed client rejects new tracking before any state is changed.
                if (deliveryClient.closed) {
                    throw new IllegalStateException("DeliveryLocationClient closed");
                }
                // Any tracking already running is stopped before a new handle is registered and a
                // new subscription is made.
                deliveryClient.stopLocationTracking();
                DispatchTask dispatchTask = new DispatchTask(deliveryClient, 2, callback);
                ThreadCheck.check();
                Set clients = DeliveryLocationService.stopCallbacks;
                // The shared set holds at most 16 handles; a further start throws before a handle
                // is created.
                if (clients.size() >= 16) {
                    throw new IllegalStateException("Too many tracking clients");
                }
                Context context = activity.getApplicationContext();
                TrackingHandle trackingHandle = new TrackingHandle(context, dispatchTask);
                clients.add(trackingHandle);
                try {
                    Intent intent = new Intent(context, DeliveryLocationService.class);
                    // From API level 26 the intent goes through e_2.t; older releases use
                    // startService.
                    if (Build.VERSION.SDK_INT >= 26) {
                        e_2.t(context, intent);
                    } else {
                        context.startService(intent);
                    }
                } catch (RuntimeException error) {
                    // Undoes the registration if the service fails to start, so a failed start
                    // does not use up one of the 16 slots.
                    clients.remove(trackingHandle);
                    throw error;
                }
                // The handle is stored before subscribing so that the failure path below can close
                // it.
                deliveryClient.trackingClient = trackingHandle;
                try {
                    deliveryClient.subscription = deliveryClient.locationSource.subscribe(
                            new SdkTask(deliveryClient, 0, callback));
                } catch (RuntimeException error) {
                    // A failed subscription closes and forgets the handle, then rethrows.
                    deliveryClient.trackingClient.close();
                    deliveryClient.trackingClient = null;
                    throw error;
                }
                activity.statusText.setText("配送定位已开始，返回页面后仍继续。");
                return;
            }
            case 5:
                // Tracking starts only as the follow-up step handed to requestLocationThen.
                activity.requestLocationThen(new ActionTask(activity, 4));
                return;
            case 6: {
                Tracker trackedPoint = activity.app.tracker;
                // Without a tracker, only a status hint is shown.
                if (trackedPoint != null) {
                    LocationWidget navigationView = activity.navigationView;
                    navigationView.clear();
                    navigationView.trackedPoint = trackedPoint;
                    // Replaces whatever prepare set up with the tracked point; the label is kept
                    // only when trackedPoint.flags is nonzero.
                    navigationView.pendingDestination = null;
                    navigationView.label = trackedPoint.flags != 0 ? trackedPoint.label : null;
                    navigationView.refresh();
                } else {
                    activity.statusText.setText("还没有配送位置，请先开始配送定位。");
                }
                return;
            }
            case 7:
                // The same call that case 4 makes before it starts tracking.
                activity.app.sdk.stopLocationTracking();
                activity.statusText.setText("配送位置订阅已停止。");
                return;
            case 8:
                // 选择导航页的日夜间模式。
                new AlertDialog.Builder(activity).setTitle("导航页跟随宿主 App")
                        .setItems(new String[]{"跟随系统", "浅色", "深色"},
                                new NightModeChooser()).show();
                return;
            case 9:
                activity.startNavigation(activity.getInputPoint(), "direct", "平台收货入口");
                return;
            case 10: {
                // 用输入坐标更新取货入口，并递增任务修订号。
                activity.app.origin = activity.getInputPoint();
                DeliveryApp delivery = activity.app;
                // Pickup and dropoff updates share one counter. For example, sequence 4 becomes
                // 5 and 5 is shown.
                long revision = delivery.sequence + 1;
                delivery.sequence = revision;
                activity.statusText.setText("示例取货入口已更新，任务修订号 " + revision);
                return;
            }
            case 11: {
                // 用输入坐标更新送货入口，并递增任务修订号。
                activity.app.destination = activity.getInputPoint();
                DeliveryApp delivery = activity.app;
                // Uses the same counter as case 10: after a pickup update to 5, this shows 6.
                long revision = delivery.sequence + 1;
                delivery.sequence = revision;
                activity.statusText.setText("示例送货入口已更新，任务修订号 " + revision);
                return;
            }
            case 12:
                activity.startNavigation(activity.app.origin, "pickup", "商家取货入口");
                return;
            default:
                // Covers code 13 and any other unlisted value.
                activity.startNavigation(activity.app.destination, "dropoff", "收货入口");
                return;
        }
    }
}
