/*
 * Configures the navigation map once its controller is delivered. It stores the controller on the
 * activity, sets the language, resets the camera to automatic mode and installs camera listeners.
 * It then applies and shows the route style, adjusts map controls and padding, drops a marker at
 * the task destination and centres the camera on it. Last, it notifies the activity through
 * onMapConfigured. Nothing is done if the activity has already been destroyed.
 */
package app.math;

import android.view.View;

import app.geo.CameraPosition;
import app.geo.RouteStyle;
import app.geo.Wgs84Point;
import app.map.CameraMode;
import app.map.MapCameraUpdate;
import app.map.MapMarker;
import app.map.MapUiController;
import app.map.NavigationController;

import cn.zalleno.mapsdk.delivery.DeliveryNavigationActivity;
import cn.zalleno.mapsdk.internal.MarkerSpec;

public final class NavigationMapInitializer {
    public final DeliveryNavigationActivity activity;

    public NavigationMapInitializer(DeliveryNavigationActivity activity) {
        this.activity = activity;
    }

    public final void configureMap(NavigationController navigationController) {
        DeliveryNavigationActivity activity = this.activity;
        // Returning here leaves the activity without a controller, and onMapConfigured is never
        // called.
        if (activity.destroyed) {
            return;
        }
        activity.navigationController = navigationController;
        activity.navigationController.checkState();
        activity.navigationController.ui.setLanguage(activity.task.language);
        activity.navigationController.checkState();
        // Clearing the manual camera before forcing an update makes the camera start from
        // automatic mode rather than a leftover manual position.
        navigationController.cameraMode = CameraMode.AUTO;
        navigationController.manualCamera = null;
        navigationController.updateCamera(true);
        activity.navigationController.checkState();
        // The listener is called once by hand with the current manual camera, so the activity
        // starts in step with the camera mode instead of waiting for the first change.
        CameraModeListener cameraModeListener = new CameraModeListener(activity);
        navigationController.cameraModeListener = cameraModeListener;
        navigationController.checkState();
        navigationController.updateCamera(false);
        cameraModeListener.onCameraModeChanged(navigationController.manualCamera);
        UserCameraListener userCameraListener = new UserCameraListener(activity);
        navigationController.checkState();
        navigationController.userCameraListener = userCameraListener;
        activity.navigationController.checkState();
        RouteStyle style = new RouteStyle();
        style.type = 0;
        style.dashed = false;
        style.fillColor = 571631845;
        style.outlineColor = -2012059419;
        style.lineColor = -15570715;
        style.width = 1.0f;
        navigationController.routeStyle = style;
        navigationController.routeStyleApplied = false;
        navigationController.refreshRoute();
        activity.navigationController.checkState();
        // The route is refreshed twice, first with the new style and again after it is made
        // visible. The style flag is cleared the second time only when the route was hidden
        // before.
        if (!navigationController.routeVisible) {
            navigationController.routeStyleApplied = false;
        }
        navigationController.routeVisible = true;
        navigationController.refreshRoute();
        activity.navigationController.checkState();
        MapUiController ui = navigationController.ui;
        ((NavigationController) ui.controller).checkState();
        ui.uiSettings.setCompassEnabled(false);
        activity.navigationController.checkState();
        ((NavigationController) ui.controller).checkState();
        ui.locateButton.setVisibility(View.VISIBLE);
        activity.navigationController.checkState();
        ((NavigationController) ui.controller).checkState();
        ui.zoomControls.setVisibility(View.GONE);
        activity.navigationController.checkState();
        // Each padding side is the root view's own padding plus a fixed dp margin. For example, if
        // dpToPx(8) returns 16 and the root has 10 px left padding, the map's left padding is 26
        // px.
        int leftMargin = activity.dpToPx(8);
        int rootLeft = activity.rootView.getPaddingLeft();
        int topMargin = activity.dpToPx(126);
        int rootTop = activity.rootView.getPaddingTop();
        int rightMargin = activity.dpToPx(20);
        int rootRight = activity.rootView.getPaddingRight();
        int bottomMargin = activity.dpToPx(148);
        int rootBottom = activity.rootView.getPaddingBottom();
        ui.setPadding(rootLeft + leftMargin, rootTop + topMargin, rootRight + rightMargin, rootBottom + bottomMargin);
        // The marker is validated before its position is read, and the camera then centres on the
        // marker's own position at level 16, not on the raw task coordinates.
        MarkerSpec spec = new MarkerSpec(7);
        spec.position = new Wgs84Point(activity.task.destination.latitude, activity.task.destination.longitude);
        spec.title = activity.task.destinationName;
        MapMarker marker = navigationController.addMarker(spec);
        marker.ensureValid();
        MapCameraUpdate update = new MapCameraUpdate(new CameraPosition(marker.position, 16.0f, 0.0f, 0.0f), null);
        navigationController.moveCamera(update);
        // Reached only after every step above has run, so the activity sees a fully configured
        // map.
        activity.onMapConfigured();
    }
}
