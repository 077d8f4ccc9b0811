/*
 * Keeps a foreground notification up while delivery location tracking runs, and ends tracking
 * through the registered handles. Each start command posts the notification first. It then treats
 * a null intent or the stop action as a request to close every handle in stopCallbacks, and stops
 * the service when that set is empty. The notification's stop button is a PendingIntent that
 * starts this same service with the stop action, so stopping goes back through onStartCommand.
 * onDestroy and a failed foreground start also run the stop callbacks.
 */
package cn.zalleno.mapsdk.delivery;

import service.ForegroundStarter;

import notification.TrackingNotifications;

import model.TrackingHandle;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/** Foreground service that keeps delivery location reporting alive while tracking handles are open. */
public final class DeliveryLocationService extends Service {
    /**
     * Shared static state; handles are added and removed outside this file, and the loop in
     * runStopCallbacks does not remove them itself.
     */
    public static final LinkedHashSet<TrackingHandle> stopCallbacks = new LinkedHashSet<>();

    @Override public final IBinder onBind(Intent intent) { return null; }

    @Override public final int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            getSystemService(NotificationManager.class).createNotificationChannel(TrackingNotifications.createChannel());
        // The request code equals the notification ID, and FLAG_UPDATE_CURRENT reuses a matching
        // PendingIntent and updates its extras instead of creating a new one on each start.
        PendingIntent stop = PendingIntent.getService(this, 4821,
                new Intent(this, DeliveryLocationService.class).setAction("zalleno.delivery.STOP_TRACKING"),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? TrackingNotifications.newBuilder(this) : new Notification.Builder(this);
        builder.setSmallIcon(android.R.drawable.ic_menu_mylocation).setContentTitle("配送位置更新中")
                .setContentText("正在为配送平台提供位置").setOngoing(true).setOnlyAlertOnce(true)
                .addAction(new Notification.Action.Builder(android.R.drawable.ic_media_pause,
                        "停止位置上报", stop).build());
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ForegroundStarter.startLocationForeground(this,
                        builder.build());
            }
            else {
                startForeground(4821, builder.build());
            }
        } catch (RuntimeException cause) {
            // If foreground mode is refused, tracking is ended instead of running on without the
            // notification.
            runStopCallbacks(); stopSelf(); return START_NOT_STICKY;
        }
        // This runs after the foreground call, so even a stop request first puts the service in
        // the foreground.
        if (intent == null || "zalleno.delivery.STOP_TRACKING".equals(intent.getAction())) runStopCallbacks();
        if (stopCallbacks.isEmpty()) { stopForeground(true); stopSelf(); }
        return START_NOT_STICKY;
    }

    @Override public final void onDestroy() { runStopCallbacks(); stopForeground(true); super.onDestroy(); }

    public static void runStopCallbacks() {
        // Iterates over a copy so that close or a callback may change the set without a
        // ConcurrentModificationException; a failing callback is logged and the remaining handles
        // still run.
        for (TrackingHandle handle : new ArrayList<>(stopCallbacks)) {
            handle.close();
            try { handle.stopCallback.run(); } catch (RuntimeException cause) {
                Log.w("MapDelivery", "Stop callback failed", cause);
            }
        }
    }

}
