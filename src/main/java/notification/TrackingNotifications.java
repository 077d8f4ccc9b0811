/*
 * Supplies the location notification channel and its builders. Both use CHANNEL_ID, so the channel
 * from createChannel must be registered with the NotificationManager before notifications from
 * newBuilder can show.
 */
package notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

/** The delivery-location notification channel (API 26+). */
public final class TrackingNotifications {
    public static final String CHANNEL_ID = "delivery_location";

    private TrackingNotifications() {
    }

    public static NotificationChannel createChannel() {
        return new NotificationChannel(CHANNEL_ID, "配送位置上报", NotificationManager.IMPORTANCE_LOW);
    }

    public static Notification.Builder newBuilder(Context context) {
        return new Notification.Builder(context, CHANNEL_ID);
    }
}
