/*
 * Handles a dialog button that ends navigation. It stops the activity's navigation service with an
 * end message, clears the navigating flag, then calls finishNavigation.
 */
package app.math;

import android.content.DialogInterface;

import cn.zalleno.mapsdk.delivery.DeliveryNavigationActivity;

public final class NavigationEndClickListener implements DialogInterface.OnClickListener {
    public final DeliveryNavigationActivity activity;

    public NavigationEndClickListener(DeliveryNavigationActivity navigationActivity) {
        this.activity = navigationActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DeliveryNavigationActivity activity = this.activity;
        activity.navigationService.stopNavigation("导航已结束");
        activity.navigating = false;
        activity.finishNavigation();
    }
}
