/*
 * A vertical view with a title, a status line and a button. It asks the attached MapSdk's
 * LocationManager for GPS updates, takes the first fix and reports it, or an error, to the result
 * listener. show() starts a request and a TIMEOUT_MS timer on the handler. Whichever of
 * onLocationChanged or run() comes first calls cancel(), which clears activeManager, so the other
 * does nothing. state picks a LABELS column, and render() redraws from state, language and the
 * last values. The button only runs the host's location action.
 */
package sdk;

import J.LocationResult;

import app.math.LocationError;
import app.math.LocationListener;

import android.content.Context;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalleno.mapsdk.delivery.DeliveryPoint;
import cn.zalleno.mapsdk.internal.GeoMath;

import java.util.Locale;

import tracking.Tracker;

/**
 * 定位组件：取一次新的 GPS 定位；预置了目的地时再测量到目的地的距离，并以文字显示状态。
 */
public final class LocationWidget extends LinearLayout
        implements android.location.LocationListener, Runnable, View.OnClickListener {
    /** How long show() waits for a fix before reporting a timeout. */
    public static final long TIMEOUT_MS = 30000L;
    // Rows: title, locate, idle, locating, position, distance, tracked, no GPS, timeout, released.
    private static final String[][] LABELS = {
            { "位置", "定位", "尚未定位", "正在获取 GPS 定位…", "当前位置 %.6f, %.6f", "距目的地 %.0f 米",
                    "配送位置 %.6f, %.6f", "GPS 不可用，请打开定位后重试。", "定位超时，请到开阔处重试。",
                    "定位组件已释放。" },
            { "Location", "Locate", "No location yet", "Getting a GPS fix…", "Position %.6f, %.6f",
                    "%.0f m to the destination", "Delivery position %.6f, %.6f",
                    "GPS is unavailable. Turn on location and try again.",
                    "No GPS fix in time. Try again in the open.", "The location widget was released." },
            { "တည်နေရာ", "တည်နေရာယူရန်", "တည်နေရာ မရသေးပါ", "GPS တည်နေရာ ယူနေသည်…", "တည်နေရာ %.6f, %.6f",
                    "ခရီးဆုံးသို့ %.0f မီတာ", "ပို့ဆောင်မှု တည်နေရာ %.6f, %.6f",
                    "GPS မရနိုင်ပါ။ တည်နေရာကိုဖွင့်ပြီး ထပ်ကြိုးစားပါ။",
                    "GPS တည်နေရာ အချိန်မီ မရပါ။ ဟင်းလင်းပြင်တွင် ထပ်ကြိုးစားပါ။",
                    "တည်နေရာ အစိတ်အပိုင်းကို ပိတ်ပြီးပါပြီ။" } };
    /**
     * A state value is also the index of its label, so fail() passes NO_GPS, TIMEOUT or RELEASED
     * both as the state and as the error text.
     */
    private static final int IDLE = 2, LOCATING = 3, POSITION = 4, DISTANCE = 5, TRACKED = 6, NO_GPS = 7,
            TIMEOUT = 8, RELEASED = 9;

    public Tracker trackedPoint;
    public DeliveryPoint pendingDestination;
    public String label;
    private MapSdk sdk;
    /**
     * Starts on the main looper, and attachSdk may replace it. Location callbacks and the timeout
     * both run on this handler's looper, so they never run at the same time.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable locationAction;
    private LocationListener resultListener;
    /**
     * The LABELS row chosen by setLanguage.
     */
    private int language;
    /**
     * Set by release() and never reset, so every later show() fails with the released text.
     */
    private boolean released;
    /** The LocationManager of the request in progress, or null. */
    private LocationManager activeManager;
    private int state = IDLE;
    private double lastLatitude;
    private double lastLongitude;
    private double lastDistance;
    private final TextView titleView;
    private final TextView stateView;
    private final Button locateButton;

    public LocationWidget(Context context) {
        super(context);
        setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setTextSize(18);
        stateView = new TextView(context);
        stateView.setTextSize(14);
        locateButton = new Button(context);
        locateButton.setAllCaps(false);
        locateButton.setOnClickListener(this);
        // Text colours follow the night bits of the configuration, as the host screen's do.
        boolean dark = (context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        titleView.setTextColor(dark ? 0xfff2f6fa : 0xff244b3b);
        stateView.setTextColor(dark ? 0xffc0d0df : 0xff687a6c);
        addView(titleView);
        addView(stateView);
        addView(locateButton);
        render();
    }

    public void setLanguage(String tag) {
        // Prefix match: "en-US" gives 1 and "my" gives 2. Null, "zh" or any other tag gives 0. The
        // match is case-sensitive, so "EN" also gives 0.
        language = tag == null ? 0 : tag.startsWith("en") ? 1 : tag.startsWith("my") ? 2 : 0;
        render();
    }

    /** The SDK whose location source gives the fixes; results go through handler (null: main thread). */
    public void attachSdk(MapSdk sdk, Handler handler) {
        this.sdk = sdk;
        if (handler != null) {
            this.handler = handler;
        }
    }

    public void setLocationAction(Runnable action) {
        locationAction = action;
    }

    public void setResultListener(LocationListener listener) {
        resultListener = listener;
    }

    /** The next show() locates, and measures to destination when it is not null. */
    public void prepare(MapSdk sdk, DeliveryPoint destination) {
        // Stops any running request first, so a late fix is not measured against the new
        // destination.
        cancel();
        this.sdk = sdk;
        pendingDestination = destination;
        trackedPoint = null;
        label = null;
    }

    /** Asks the GPS provider for a fresh fix; the result or a LocationError reaches the result listener. */
    public void show() {
        // Cancelling first means repeated show() calls never leave two registrations or two
        // timers.
        cancel();
        setVisibility(VISIBLE);
        LocationManager manager = sdk == null ? null : sdk.locationSource.locationManager;
        // Checked before the manager, so a released widget reports RELEASED even when GPS is off.
        if (released) {
            fail(RELEASED);
        } else if (manager == null || !manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            fail(NO_GPS);
        } else {
            // A minimum time and distance of 0 ask for updates as fast as they come. Only the
            // first is used, because onLocationChanged cancels the request.
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, this, handler.getLooper());
            // Set only after the request succeeds. It is the mark that onLocationChanged and run()
            // use to tell a request is still live.
            activeManager = manager;
            handler.postDelayed(this, TIMEOUT_MS);
            state = LOCATING;
            render();
        }
    }

    public void clear() {
        cancel();
        trackedPoint = null;
        pendingDestination = null;
        label = null;
        state = IDLE;
        render();
    }

    /** Shows the tracked point, with its label when one is set. */
    public void refresh() {
        state = trackedPoint != null ? TRACKED : IDLE;
        render();
    }

    public void release() {
        cancel();
        released = true;
    }

    @Override
    public void onClick(View view) {
        if (locationAction != null) {
            locationAction.run();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Drops updates that arrive after cancel(), such as one already queued when the timeout
        // fired.
        if (activeManager == null) {
            return;
        }
        cancel();
        DeliveryPoint fix = DeliveryPoint.wgs84(location.getLatitude(), location.getLongitude());
        lastLatitude = fix.latitude;
        lastLongitude = fix.longitude;
        Double distance = null;
        if (pendingDestination != null) {
            // Shown in metres by the DISTANCE label.
            lastDistance = GeoMath.distance(fix.toLatLng(), pendingDestination.toLatLng());
            distance = lastDistance;
        }
        // With a destination set, the text is the position line, a newline, then the distance
        // rounded by %.0f, so 1234.6 shows as 1235.
        state = distance == null ? POSITION : DISTANCE;
        render();
        if (resultListener != null) {
            // The error argument is null on success, while fail() passes a null result instead.
            resultListener.onLocation(new LocationResult(fix, distance), null);
        }
    }

    /** The timeout: no fix arrived in TIMEOUT_MS. */
    @Override
    public void run() {
        // Ignores a timeout when the request has already ended.
        if (activeManager != null) {
            cancel();
            fail(TIMEOUT);
        }
    }

    private void cancel() {
        // Removes the pending timeout. activeManager is cleared before removeUpdates, so the
        // request counts as ended from here on.
        handler.removeCallbacks(this);
        LocationManager manager = activeManager;
        activeManager = null;
        if (manager != null) {
            manager.removeUpdates(this);
        }
    }

    private void fail(int error) {
        state = error;
        render();
        if (resultListener != null) {
            // The error message is the label text in the current language.
            resultListener.onLocation(null, new LocationError(LABELS[language][error]));
        }
    }

    private void render() {
        String[] labels = LABELS[language];
        titleView.setText(labels[0]);
        locateButton.setText(labels[1]);
        // IDLE, LOCATING and the failure states show their label unchanged.
        String text = labels[state];
        if (state == POSITION) {
            // Locale.US keeps a dot as the decimal separator in every language, so 31.2 shows as
            // 31.200000.
            text = String.format(Locale.US, text, lastLatitude, lastLongitude);
        } else if (state == DISTANCE) {
            text = String.format(Locale.US, labels[POSITION], lastLatitude, lastLongitude) + "\n"
                    + String.format(Locale.US, text, lastDistance);
        } else if (state == TRACKED) {
            // Appends the label after " · " when one is set, for example "… 31.200000, 121.500000
            // · Gate 3".
            text = String.format(Locale.US, text, trackedPoint.latitude, trackedPoint.longitude)
                    + (label != null ? " · " + label : "");
        }
        stateView.setText(text);
    }
}
