package app.math;

import cn.zalleno.mapsdk.delivery.DeliveryNavigationActivity;
import cn.zalleno.mapsdk.delivery.DeliveryNavigationService;

import java.util.function.Consumer;

/**
 * Kind 0 handles progress events. Any other kind handles a Boolean status flag.
 */
public final class NavigationEventConsumer implements Consumer {
    public final int kind;
    public final DeliveryNavigationActivity activity;

    public NavigationEventConsumer(DeliveryNavigationActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void accept(Object value) {
        DeliveryNavigationActivity activity = this.activity;
        int kind = this.kind;
        if (kind == 0) {
            NavigationProgressEvent r = (NavigationProgressEvent) value;
            DeliveryNavigationService service = activity.navigationService;
            // Progress is dropped when the service is gone or is running a different task.
            if ((service != null) && activity.task.sameTask(service.naviParams)) {
                activity.showProgress(r.progress, r.location);
            }
        } else {
            // Unboxing a null value here throws NullPointerException.
            boolean flag = (boolean) value;
            activity.onStatusChanged(flag);
        }
    }

    public final Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
