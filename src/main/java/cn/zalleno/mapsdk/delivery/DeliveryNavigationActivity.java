package cn.zalleno.mapsdk.delivery;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.camera.PositionTransition;
import app.geo.CameraPosition;
import app.geo.Wgs84Point;
import app.map.FollowState;
import app.map.MapController;
import app.map.NavigationController;
import app.map.PositionSmoother;
import app.math.NamedThreadFactory;
import app.math.NavigationEndClickListener;
import app.math.NavigationEventConsumer;
import app.math.NavigationMapInitializer;
import app.math.NavigationTask;
import app.navigation.NavigationSession;
import app.navigation.tasks.DispatchRunnable;
import app.navigation2.RouteSummary;
import app.navigation2.ServiceBinder;

import cn.zalleno.mapsdk.api.ZallenoLatLng;
import cn.zalleno.mapsdk.api.ZallenoLocationSample;
import cn.zalleno.mapsdk.api.ZallenoNavigationProgress;
import cn.zalleno.mapsdk.api.ZallenoRoute;
import cn.zalleno.mapsdk.internal.CompassIconDrawable;
import cn.zalleno.mapsdk.internal.CoordinateContext;
import cn.zalleno.mapsdk.internal.HeadingFilter;
import cn.zalleno.mapsdk.internal.ManeuverIconView;
import cn.zalleno.mapsdk.internal.RerouteTimer;
import cn.zalleno.mapsdk.internal.TrackSnapshot;
import cn.zalleno.mapsdk.navi.services.NavigationForegroundService;

import common.CoordinateSystem;

import e.B_2;
import e.i_2;

import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.maplibre.android.maps.MapView;

/** The delivery navigation screen: the map, the turn instruction, the remaining distance, and ending the trip. */
public final class DeliveryNavigationActivity extends i_2 implements NavigationSession.Callback {
    static final int ERROR_LOCATION = 1;
    static final int ERROR_ROUTE = 2;
    static final int ERROR_TASK = 3;

    public boolean destroyed;
    public boolean resumed;
    public boolean navigating;
    public DeliveryNaviParams task;
    public ResultReceiver errorReceiver;
    public NavigationController navigationController;
    public MapController mapController;
    public MapController mapEngine;
    public DeliveryNavigationService navigationService;
    public View rootView;
    public MapView mapView;
    public Handler handler;
    public Handler mainHandler;
    public final Runnable frameRunnable = new DispatchRunnable(3, this);
    public final PositionSmoother displaySmoother = new PositionSmoother();
    public Wgs84Point displayPoint;
    public double displayBearing;
    public final RerouteTimer rerouteTimer = new RerouteTimer();
    public boolean cameraFollowing;
    public boolean captureZoom = true;
    public float followZoom = 17f;
    public final HeadingFilter headingFilter = new HeadingFilter();
    public final PositionTransition positionTransition = new PositionTransition();
    public final FollowState followState = new FollowState();
    public final TrackSnapshot trackSnapshot = new TrackSnapshot();
    public boolean northUp;
    public CameraPosition lastCameraPosition;
    public long routeSequence;
    public ZallenoRoute shownRoute;
    public Location firstFix;
    public Location lastFix;
    public boolean planning;
    public NavigationSession routing;
    private boolean bound;
    public ManeuverIconView maneuverIcon;
    public TextView instructionText;
    public TextView remainingText;
    public TextView statusText;
    public Button compassButton;
    private final Runnable closer = this::finishNavigation;
    private LocationManager locationManager;
    private final ExecutorService routeExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory(0));
    private final NavigationEventConsumer progressConsumer = new NavigationEventConsumer(this, 0);
    private final NavigationEventConsumer statusConsumer = new NavigationEventConsumer(this, 1);
    private final LocationListener fixListener = this::onFix;
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            navigationService = (DeliveryNavigationService) ((ServiceBinder) binder).service;
            navigationService.progressConsumers.add(progressConsumer);
            navigationService.statusConsumers.add(statusConsumer);
            startWhenReady();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            navigationService = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        int hostMode = intent.getIntExtra("cn.zalleno.delivery.HOST_MODE", -100);
        // A light or dark mode given by the host is applied to this screen; following the system (-1) or none (-100)
        // keeps the current configuration.
        ((B_2) r()).S = hostMode;
        if (hostMode == 1 || hostMode == 2) {
            Configuration config = new Configuration(getResources().getConfiguration());
            config.uiMode = (config.uiMode & ~Configuration.UI_MODE_NIGHT_MASK)
                    | (hostMode == 2 ? Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO);
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
        super.onCreate(savedInstanceState);
        task = (DeliveryNaviParams) intent.getSerializableExtra("cn.zalleno.delivery.PARAMS");
        errorReceiver = intent.getParcelableExtra("cn.zalleno.delivery.ERROR_RECEIVER");
        handler = mainHandler = new Handler(Looper.getMainLooper());
        trackSnapshot.shownHeading = trackSnapshot.candidateHeading = trackSnapshot.routeBearing = Double.NaN;
        buildViews();
        mapView.getMapAsync(map -> {
            NavigationController controller = new NavigationController(mapView, map,
                    new CoordinateContext(CoordinateSystem.WGS84));
            mapController = mapEngine = controller;
            new NavigationMapInitializer(this).configureMap(controller);
        });
        // The screen binds the navigation service when it opens and starts it when guidance starts, so that
        // navigation goes on after the screen closes.
        bound = bindService(new Intent(this, DeliveryNavigationService.class), connection, BIND_AUTO_CREATE);
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            fail(ERROR_LOCATION, "LOCATION_PERMISSION", "导航需要精确定位权限");
            return;
        }
        locationManager = getSystemService(LocationManager.class);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0f, fixListener, Looper.getMainLooper());
        statusText.setText("正在获取定位…");
    }

    private void buildViews() {
        FrameLayout root = new FrameLayout(this);
        rootView = root;
        mapView = new MapView(this);
        root.addView(mapView, new FrameLayout.LayoutParams(-1, -1));

        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.HORIZONTAL);
        panel.setGravity(Gravity.CENTER_VERTICAL);
        panel.setBackgroundColor(0xF21F2937);
        panel.setPadding(dpToPx(12), dpToPx(12), dpToPx(12), dpToPx(12));
        maneuverIcon = new ManeuverIconView(this);
        maneuverIcon.setTextColor(Color.WHITE);
        maneuverIcon.setText("…");
        panel.addView(maneuverIcon, new LinearLayout.LayoutParams(dpToPx(64), dpToPx(64)));
        LinearLayout texts = new LinearLayout(this);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(dpToPx(12), 0, 0, 0);
        instructionText = new TextView(this);
        instructionText.setTextColor(Color.WHITE);
        instructionText.setTextSize(20);
        instructionText.setTypeface(Typeface.DEFAULT_BOLD);
        instructionText.setText(task.destinationName);
        remainingText = new TextView(this);
        remainingText.setTextColor(0xFFD1D5DB);
        remainingText.setTextSize(15);
        texts.addView(instructionText);
        texts.addView(remainingText);
        panel.addView(texts, new LinearLayout.LayoutParams(0, -2, 1f));
        root.addView(panel, new FrameLayout.LayoutParams(-1, dpToPx(118), Gravity.TOP));

        LinearLayout bottom = new LinearLayout(this);
        bottom.setOrientation(LinearLayout.VERTICAL);
        bottom.setBackgroundColor(0xF2FFFFFF);
        bottom.setPadding(dpToPx(12), dpToPx(8), dpToPx(12), dpToPx(8));
        statusText = new TextView(this);
        statusText.setTextSize(14);
        bottom.addView(statusText);
        LinearLayout buttons = new LinearLayout(this);
        buttons.setGravity(Gravity.CENTER_VERTICAL);
        compassButton = new Button(this);
        CompassIconDrawable.applyToButton(compassButton);
        compassButton.setContentDescription("指北");
        compassButton.setOnClickListener(v -> {
            // Toggles north-up and heading-up; the camera turns with it on the next frame.
            northUp = !northUp;
            lastCameraPosition = null;
        });
        buttons.addView(compassButton, new LinearLayout.LayoutParams(dpToPx(56), dpToPx(56)));
        Button end = new Button(this);
        end.setText("结束导航");
        end.setOnClickListener(v -> new AlertDialog.Builder(this)
                .setMessage("确定结束本次导航？")
                .setPositiveButton("结束", new NavigationEndClickListener(this))
                .setNegativeButton("继续导航", null)
                .show());
        buttons.addView(end, new LinearLayout.LayoutParams(0, dpToPx(56), 1f));
        bottom.addView(buttons);
        root.addView(bottom, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
        setContentView(root);
    }

    public final int dpToPx(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private void onFix(Location fix) {
        displaySmoother.add(fix, SystemClock.uptimeMillis());
        lastFix = new Location(fix);
        if (firstFix == null) {
            firstFix = new Location(fix);
            startWhenReady();
        }
    }

    /** Plans the route once the map, the service and the first fix are all there. */
    private void startWhenReady() {
        if (destroyed || planning || navigating || firstFix == null || navigationService == null
                || navigationController == null) {
            return;
        }
        planning = true;
        statusText.setText("正在规划路线…");
        planRoute(firstFix);
    }

    private void planRoute(Location fix) {
        if (routing != null) {
            routing.close();
        }
        routing = new NavigationSession(this, this);
        routing.requestRoute(new ZallenoLatLng(fix.getLatitude(), fix.getLongitude()), task.destination.toLatLng(),
                new HashSet<>());
    }

    @Override
    public void onRouteReady(ZallenoRoute route) {
        planning = false;
        if (destroyed) {
            return;
        }
        ZallenoLocationSample first = NavigationForegroundService.toSample(firstFix);
        try {
            startForegroundService(new Intent(this, DeliveryNavigationService.class));
            if (routing.offline) navigationService.offlineRoute = route;
            navigationService.roadIndex = routing.roadIndex;
            navigationService.startTask(task, route, first, Build.FINGERPRINT);
        } catch (RuntimeException error) {
            fail(ERROR_TASK, String.valueOf(error.getMessage()), "导航任务未能开始");
            return;
        }
        navigating = true;
        showRoute(route);
        startFrameLoop();
    }

    @Override
    public void onRouteFailed(String reason) {
        planning = false;
        fail(ERROR_ROUTE, "ROUTE_FAILED", reason);
    }

    /** Prepares the route off the main thread; only the latest request is shown. */
    void showRoute(ZallenoRoute route) {
        shownRoute = route;
        routeExecutor.execute(new NavigationTask(0, ++routeSequence, this, route));
    }

    public void onMapConfigured() {
        followState.button = navigationController.ui.locateButton;
        startWhenReady();
    }

    public void showProgress(ZallenoNavigationProgress progress, ZallenoLatLng location) {
        String instruction = progress.getInstruction();
        instructionText.setText(instruction);
        maneuverIcon.setText(progress.hasArrived() ? "◎" : progress.isApproachingStart() ? "…" : maneuverSymbol(instruction));
        remainingText.setText("剩余 " + RouteSummary.formatDistance(task.language, progress.getRemainingMeters())
                + " · 约 " + Math.max(1, Math.round(progress.getRemainingSeconds() / 60.0)) + " 分钟");
    }

    static String maneuverSymbol(String instruction) {
        if (instruction == null) {
            return "↑";
        }
        if (instruction.contains("掉头")) return "↶";
        if (instruction.contains("到达")) return "◎";
        if (instruction.contains("左后")) return "↙";
        if (instruction.contains("右后")) return "↘";
        if (instruction.contains("左前") || instruction.contains("靠左")) return "↖";
        if (instruction.contains("右前") || instruction.contains("靠右")) return "↗";
        if (instruction.contains("左转")) return "↰";
        if (instruction.contains("右转")) return "↱";
        return "↑";
    }

    /** Guidance started or stopped in the service; after an arrival the page closes with the service. */
    public void onStatusChanged(boolean active) {
        if (active) {
            startFrameLoop();
            return;
        }
        if (navigating) {
            navigating = false;
            handler.post(() -> statusText.setText(navigationService.statusText));
            handler.postDelayed(closer, 15_000L);
        }
    }

    public void finishNavigation() {
        handler.removeCallbacks(frameRunnable);
        finish();
    }

    /** Runs on every live frame, after the camera moved. */
    public static void refreshNavigationUi(DeliveryNavigationActivity activity) {
        DeliveryNavigationService service = activity.navigationService;
        if (service.route != null && service.route != activity.shownRoute) {
            activity.showRoute(service.route);
        }
        if (service.statusText != null && !service.statusText.contentEquals(activity.statusText.getText())) {
            activity.statusText.setText(service.statusText);
        }
        activity.compassButton.setRotation(-activity.mapController.getCameraPosition().bearing);
    }

    void startFrameLoop() {
        handler.removeCallbacks(frameRunnable);
        if (resumed && navigating) {
            handler.post(frameRunnable);
        }
    }

    /** Reports a failure to the screen that opened this one, then closes when navigation cannot go on. */
    void fail(int code, String tag, String message) {
        statusText.setText(tag + ": " + message);
        if (errorReceiver != null) {
            Bundle data = new Bundle();
            data.putString("tag", tag);
            data.putString("message", message);
            errorReceiver.send(code, data);
        }
        finish();
    }

    /** CLEAR_TOP brings this page back: a different task is planned again from the latest fix. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        errorReceiver = intent.getParcelableExtra("cn.zalleno.delivery.ERROR_RECEIVER");
        DeliveryNaviParams next = (DeliveryNaviParams) intent.getSerializableExtra("cn.zalleno.delivery.PARAMS");
        if (next.sameTask(task)) {
            return;
        }
        task = next;
        navigating = false;
        handler.removeCallbacks(frameRunnable);
        instructionText.setText(task.destinationName);
        remainingText.setText("");
        if (lastFix != null) {
            firstFix = lastFix;
        }
        if (navigationController != null) {
            navigationController.markers.clear();
            new NavigationMapInitializer(this).configureMap(navigationController);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        startFrameLoop();
    }

    @Override
    protected void onPause() {
        resumed = false;
        handler.removeCallbacks(frameRunnable);
        mapView.removeCallbacks(frameRunnable);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        handler.removeCallbacks(frameRunnable);
        handler.removeCallbacks(closer);
        if (navigationService != null) {
            navigationService.progressConsumers.remove(progressConsumer);
            navigationService.statusConsumers.remove(statusConsumer);
        }
        routeExecutor.shutdownNow();
        if (routing != null) {
            routing.close();
        }
        if (locationManager != null) {
            locationManager.removeUpdates(fixListener);
        }
        if (bound) {
            unbindService(connection);
        }
        if (mapController != null) {
            mapController.destroy();
        }
        mapView.onDestroy();
        super.onDestroy();
    }
}
