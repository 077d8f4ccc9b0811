/*
 * Starts MapServiceStandIn on the port named in the app's SERVICE_URL metadata, launches
 * MainActivity through Host and replays the steps of the start property. After each step it prints
 * the top activity's name, its visible texts and any open list dialog. Every step is followed by a
 * pump that advances the main looper and answers each new speech engine's initialisation, so the
 * voice prompts of DeliveryNavigationService can be printed. At the end the top activity's window
 * is drawn into target/screen.png.
 */
package cn.zalleno.deliveryexample;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import cn.zalleno.mapsdk.delivery.DeliveryNavigationService;
import mapservice.MapServiceStandIn;
import testsupport.Host;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start (see README): runs the map-service stand-in, then DeliveryApp and MainActivity under
 * Robolectric as the host, performs the steps of -Dstart in order and prints the screen's texts after each step.
 * Steps, separated by ';': tap:LABEL, select:ITEM (spinner item), edit:N=TEXT (N-th input field),
 * fix:LAT,LNG[,BEARING] (a GPS fix), wait:SECONDS. The device's speech engine answers ready; the spoken prompts are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * The last speech engine already answered; pump answers each later instance once.
     */
    private TextToSpeech engine;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String serviceUrl = app.getPackageManager().getApplicationInfo(app.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString("cn.zalleno.maps.SERVICE_URL");
        // MapServiceStandIn listens on the port taken from SERVICE_URL, so requests the app sends
        // to that URL reach it.
        MapServiceStandIn.start(URI.create(serviceUrl).getPort());
        // Granted up front so that no permission request interrupts the steps.
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.POST_NOTIFICATIONS");
        // Makes these three languages available to the shadow speech engine.
        for (String tag : new String[] {"zh-CN", "en-US", "my-MM"}) {
            ShadowTextToSpeech.addLanguageAvailability(Locale.forLanguageTag(tag));
        }
        // Display frames follow the clock, as on a device (by default each frame request moves the clock on).
        ShadowChoreographer.setPaused(true);
        // Robolectric's recreate wants the new window's first frame before the clock moves: frames run at once
        // while an activity is recreated, and follow the clock again from the next step (pump).
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
                // A saved state marks a recreate.
                if (savedInstanceState != null) {
                    ShadowChoreographer.setPaused(false);
                    ShadowSystemClock.advanceBy(ShadowChoreographer.getFrameDelay());
                }
            }
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
        // The system creates a bound service on demand: make the navigation service bindable.
        Host.service(DeliveryNavigationService.class).listeners.add(event -> {
            // Only requested events are printed. The pattern keeps the title field's value, and a
            // payload without a title is printed whole because replaceAll then changes nothing.
            if (event.type.equals("requested")) {
                System.out.println("  (voice) " + event.payloadJson.replaceAll(".*\"title\":\"([^\"]*)\".*", "$1"));
            }
        });
        Host.launch(MainActivity.class, new Intent(app, MainActivity.class));
        // 100 ms let the first screen settle before it is printed.
        print("start", pump(100));
        // An empty or missing property prints only the start screen.
        String steps = System.getProperty("start", "");
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            // Everything after the first ':'; a step without one yields the whole step, matches no
            // kind and is only printed after the default pump.
            String arg = step.substring(step.indexOf(':') + 1);
            // Each step is followed by 200 ms of pumping, except wait, whose time has already been
            // pumped.
            long millis = 200;
            if (step.startsWith("tap:")) {
                tap(arg);
            } else if (step.startsWith("select:")) {
                select(arg);
            } else if (step.startsWith("edit:")) {
                // For example, edit:1=21.7 puts "21.7" in the second visible EditText of the top
                // window, counted depth-first; only the first '=' separates index from text.
                int n = Integer.parseInt(arg.substring(0, arg.indexOf('=')));
                List<View> fields = views(Host.top().getWindow().getDecorView(), EditText.class);
                ((EditText) fields.get(n)).setText(arg.substring(arg.indexOf('=') + 1));
            } else if (step.startsWith("fix:")) {
                String[] ll = arg.split(",");
                // Each fix has 5 m accuracy and 8 m/s speed; an optional third value sets the
                // bearing, as in fix:21.678,100.024,90.
                Location location = new Location(LocationManager.GPS_PROVIDER);
                location.setLatitude(Double.parseDouble(ll[0]));
                location.setLongitude(Double.parseDouble(ll[1]));
                location.setAccuracy(5f);
                location.setSpeed(8f);
                if (ll.length > 2) {
                    location.setBearing(Float.parseFloat(ll[2]));
                }
                // Both time fields are set from the current clocks.
                location.setTime(System.currentTimeMillis());
                location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE))
                        .simulateLocation(location);
            } else if (step.startsWith("wait:")) {
                // The host keeps running while the time passes, as a device's main looper does: work handed
                // between threads is served when it comes, in slices of 100 ms (each pump as long as its sleep).
                for (long left = (long) (Double.parseDouble(arg) * 1000); left > 0; left -= 100) {
                    Thread.sleep(Math.min(left, 100));
                    Host.pump(Math.min(left, 100));
                }
                millis = 0;
            }
            print(step, pump(millis));
        }
        Activity top = Host.top();
        if (top != null) {
            View root = top.getWindow().getDecorView();
            // The bitmap is at least 1 × 1, since createBitmap rejects a zero size and the window
            // may have none.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                    Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/screen.png");
            // Creates the target directory when it is missing.
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen saved: " + png.getAbsolutePath());
        }
    }

    private Activity pump(long millis) throws Exception {
        // Frames follow the clock again after a recreate has unpaused them.
        ShadowChoreographer.setPaused(true);
        Activity top = Host.pump(millis);
        // Three rounds of 50 ms, so an engine created while an earlier round is pumped is also
        // answered. Each new engine gets a successful synthesis result, and its init listener is
        // called with SUCCESS.
        for (int i = 0; i < 3; i++) {
            TextToSpeech last = ShadowTextToSpeech.getLastTextToSpeechInstance();
            if (last != null && last != engine) {
                engine = last;
                shadowOf(last).simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
                shadowOf(last).getOnInitListener().onInit(TextToSpeech.SUCCESS);
            }
            top = Host.pump(50);
        }
        return top;
    }

    private static void tap(String label) {
        // A showing dialog is searched before the activity: first the items of an AlertDialog's
        // list, then any text in the dialog's window.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            if (dialog instanceof AlertDialog) {
                ListView list = ((AlertDialog) dialog).getListView();
                for (int i = 0; list != null && i < list.getCount(); i++) {
                    if (label.equals(String.valueOf(list.getItemAtPosition(i)))) {
                        shadowOf((AlertDialog) dialog).clickOnItem(i);
                        return;
                    }
                }
            }
            if (clickText(dialog.getWindow().getDecorView(), label)) {
                return;
            }
        }
        if (!clickText(Host.top().getWindow().getDecorView(), label)) {
            // An unknown label is only reported, so the remaining steps still run.
            System.out.println("no control labelled " + label);
        }
    }

    private static boolean clickText(View root, String label) {
        // Any visible TextView counts, Buttons included since Button extends TextView; the first
        // match in depth-first order is clicked.
        for (View view : views(root, TextView.class)) {
            if (label.equals(String.valueOf(((TextView) view).getText()))) {
                view.performClick();
                return true;
            }
        }
        return false;
    }

    private static void select(String item) {
        // The first spinner holding an item with that text is set; later spinners are not
        // searched.
        for (View view : views(Host.top().getWindow().getDecorView(), Spinner.class)) {
            AdapterView<?> spinner = (AdapterView<?>) view;
            for (int i = 0; i < spinner.getCount(); i++) {
                if (item.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                    spinner.setSelection(i);
                    return;
                }
            }
        }
        System.out.println("no item " + item);
    }

    private static List<View> views(View root, Class<?> type) {
        List<View> found = new ArrayList<>();
        // A view that is not VISIBLE is left out together with its whole subtree, even children
        // that are VISIBLE themselves.
        if (type.isInstance(root) && root.getVisibility() == View.VISIBLE) {
            found.add(root);
        }
        if (root instanceof ViewGroup && root.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    private static void print(String step, Activity top) {
        System.out.println("== " + step + " → " + (top == null ? "(no screen)" : top.getClass().getSimpleName()));
        if (top != null) {
            for (View view : views(top.getWindow().getDecorView(), TextView.class)) {
                CharSequence text = ((TextView) view).getText();
                if (text != null && text.length() > 0) {
                    // Input fields are printed in brackets to set them apart from labels.
                    System.out.println("  " + (view instanceof EditText ? "[" + text + "]" : text));
                }
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The list items of a showing AlertDialog are printed after the screen's texts.
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            ListView list = ((AlertDialog) dialog).getListView();
            for (int i = 0; list != null && i < list.getCount(); i++) {
                System.out.println("  (dialog) " + list.getItemAtPosition(i));
            }
        }
    }
}
