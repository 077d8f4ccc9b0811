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

import java.util.Objects;

import org.maplibre.android.maps.UiSettings;

/**
 * Applies the navigation map setup once a controller is ready. Nothing is touched if the activity
 * is already destroyed.
 */
public final class NavigationMapInitializer {
    public final DeliveryNavigationActivity activity;

    public NavigationMapInitializer(DeliveryNavigationActivity activity) {
        this.activity = activity;
    }

    public final void configureMap(NavigationController navigationController) {
        DeliveryNavigationActivity activity = this.activity;
        if (activity.destroyed) {
            return;
        }
        // Stored on the activity before anything else, because the later checkState calls go
        // through activity.navigationController.
        activity.navigationController = navigationController;
        activity.navigationController.checkState();
        activity.navigationController.ui.setLanguage(activity.task.language);
        activity.navigationController.checkState();
        CameraMode camera_mode = CameraMode.AUTO;
        Objects.requireNonNull(camera_mode);
        // Automatic mode with no manual camera, pushed at once by updateCamera(true).
        navigationController.cameraMode = camera_mode;
        navigationController.manualCamera = null;
        navigationController.updateCamera(true);
        activity.navigationController.checkState();
        CameraModeListener on_camera_mode_changed_listener = new CameraModeListener(activity);
        navigationController.cameraModeListener = on_camera_mode_changed_listener;
        navigationController.checkState();
        navigationController.updateCamera(false);
        // Called by hand so the new listener sees the current manual camera (null here) without
        // waiting for a change.
        on_camera_mode_changed_listener.onCameraModeChanged(navigationController.manualCamera);
        UserCameraListener on_user_camera_changed_listener = new UserCameraListener(activity);
        navigationController.checkState();
        navigationController.userCameraListener = on_user_camera_changed_listener;
        activity.navigationController.checkState();
        RouteStyle style = new RouteStyle();
        style.type = 0;
        style.dashed = false;
        style.fillColor = 571631845;
        style.outlineColor = -2012059419;
        style.lineColor = -15570715;
        if (Float.isInfinite(1.0f) || Float.isNaN(1.0f)) {
            throw new IllegalArgumentException("Invalid width");
        }
        style.width = 1.0f;
        navigationController.routeStyle = style;
        // Reset together with the new style so the following refreshRoute treats it as not yet
        // applied.
        navigationController.routeStyleApplied = false;
        navigationController.refreshRoute();
        activity.navigationController.checkState();
        // Showing a route that was hidden also marks the style as not applied before the second
        // refresh.
        if (!navigationController.routeVisible) {
            navigationController.routeStyleApplied = false;
        }
        navigationController.routeVisible = true;
        navigationController.refreshRoute();
        activity.navigationController.checkState();
        MapUiController ui = navigationController.ui;
        ((NavigationController) ui.controller).checkState();
        ((UiSettings) ui.uiSettings).setCompassEnabled(false);
        activity.navigationController.checkState();
        MapUiController ui2 = navigationController.ui;
        ((NavigationController) ui2.controller).checkState();
        ((View) ui2.locateButton).setVisibility(0);
        activity.navigationController.checkState();
        MapUiController ui3 = navigationController.ui;
        ((NavigationController) ui3.controller).checkState();
        ((View) ui3.zoomControls).setVisibility(8);
        activity.navigationController.checkState();
        int padding = activity.dpToPx(8);
        int padding_left = activity.rootView.getPaddingLeft();
        int padding_top = activity.dpToPx(126);
        int padding_top2 = activity.rootView.getPaddingTop();
        int padding_right = activity.dpToPx(20);
        int padding_right2 = activity.rootView.getPaddingRight();
        int padding_bottom = activity.dpToPx(148);
        int padding_bottom2 = activity.rootView.getPaddingBottom();
        MapUiController ui4 = navigationController.ui;
        // Each side is the root view's own padding plus a fixed margin. For example, top =
        // rootView top padding + 126dp.
        ui4.setPadding(padding_left + padding, padding_top2 + padding_top, padding_right2 + padding_right, padding_bottom2 + padding_bottom);
        MarkerSpec request = new MarkerSpec(7);
        request.position = new Wgs84Point(activity.task.destination.latitude, activity.task.destination.longitude);
        request.title = activity.task.destinationName;
        MapMarker plan = navigationController.addMarker(request);
        // Validated before its position is used as the camera target.
        plan.ensureValid();
        MapCameraUpdate update = new MapCameraUpdate(new CameraPosition(plan.position, 16.0f, 0.0f, 0.0f), null);
        navigationController.moveCamera(update);
        // Runs only after the marker and camera move, as the last step.
        activity.onMapConfigured();
    }
}
