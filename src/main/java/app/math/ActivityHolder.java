/*
 * Wraps a single DeliveryNavigationActivity reference in a final field; the holder has no behavior
 * of its own.
 */
package app.math;

import cn.zalleno.mapsdk.delivery.DeliveryNavigationActivity;

public final class ActivityHolder {
    public final DeliveryNavigationActivity activity;

    public ActivityHolder(DeliveryNavigationActivity navigationActivity) {
        this.activity = navigationActivity;
    }
}
