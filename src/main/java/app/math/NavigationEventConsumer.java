/*
 * Passes values from an event stream to the delivery activity. The kind fixed at construction
 * picks the handling: kind 0 treats each value as a progress event, and any other kind treats it
 * as a boolean status flag.
 */
package app.math;

import cn.zalleno.mapsdk.delivery.DeliveryNavigationActivity;
import cn.zalleno.mapsdk.delivery.DeliveryNavigationService;

import java.util.function.Consumer;

public final class NavigationEventConsumer implements Consumer {
    public final int kind;
    public final DeliveryNavigationActivity activity;

    public NavigationEventConsumer(DeliveryNavigationActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void accept(Object value) {
        if (kind == 0) {
            NavigationProgressEvent event = (NavigationProgressEvent) value;
            DeliveryNavigationService service = activity.navigationService;
            // Progress is shown only while a service exists and its navigation parameters match
            // the activity's task. Otherwise the update is dropped.
            if ((service != null) && activity.task.sameTask(service.naviParams)) {
                activity.showProgress(event.progress, event.location);
            }
        } else {
            // Unboxing throws if the value is null or not a Boolean.
            boolean flag = (boolean) value;
            activity.onStatusChanged(flag);
        }
    }
}
