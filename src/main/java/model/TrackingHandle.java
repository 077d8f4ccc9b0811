package model;

import android.content.Context;
import android.content.Intent;

import cn.zalleno.mapsdk.delivery.DeliveryLocationService;

import java.util.Set;

/** One open tracking registration; while any is open DeliveryLocationService stays in the foreground. */
public final class TrackingHandle {
    private final Context context;
    public final Runnable stopCallback;

    public TrackingHandle(Context context, Runnable stopCallback) {
        this.context = context;
        this.stopCallback = stopCallback;
    }

    /** Unregisters; when it was the last handle the service is started once more so that it stops itself. */
    public void close() {
        Set<TrackingHandle> handles = DeliveryLocationService.stopCallbacks;
        if (handles.remove(this) && handles.isEmpty()) {
            context.startService(new Intent(context, DeliveryLocationService.class));
        }
    }
}
