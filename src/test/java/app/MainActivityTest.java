/*
 * Robolectric tests of MainActivity's screens and buttons. They cover the key screen shown for a
 * blank or placeholder API key, the language spinner, the host theme dialog that recreates the
 * activity, and coordinate conversion. They also cover the pickup and drop-off entrances with
 * their task revision, and the navigation launch intent with its parameters and error receiver.
 * setUp resets Host and sets a valid key, each test launches a fresh activity, and tearDown
 * restores the two static values some tests change so later tests start alike.
 */
package app;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.widget.Spinner;

import cn.zalleno.deliveryexample.DeliveryApp;
import cn.zalleno.deliveryexample.MainActivity;
import cn.zalleno.mapsdk.delivery.DeliveryNaviParams;
import cn.zalleno.mapsdk.delivery.DeliveryNavigationActivity;
import cn.zalleno.mapsdk.delivery.DeliveryVehicleType;
import cn.zalleno.mapsdk.internal.SdkState;

import e.B_2;
import e.o_2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import testsupport.Host;
import testsupport.TestSdk;

import static app.Screen.status;
import static app.Screen.tap;
import static app.Screen.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Host.reset();
        TestSdk.putMeta("cn.zalleno.maps.API_KEY", "test-key");
    }

    @After
    public void tearDown() {
        o_2.b = -100;
        SdkState.initialized = true;
    }

    private MainActivity launch() {
        return Host.launch(MainActivity.class, new Intent(app, MainActivity.class));
    }

    @Test
    public void keyScreenShowsOnlyForBlankOrPlaceholderKeys() {
        // A space followed by an ideographic space still counts as blank, and the placeholder key
        // is refused in the same way.
        for (String key : new String[] { " \u3000", "YOUR_ANDROID_KEY" }) {
            TestSdk.putMeta("cn.zalleno.maps.API_KEY", key);
            MainActivity activity = launch();
            assertEquals("需要单独申请 Key", texts(activity).get(0));
            assertEquals(2, texts(activity).size());
            // The key screen builds no status line, so statusText stays null.
            assertNull(activity.statusText);
        }
        TestSdk.putMeta("cn.zalleno.maps.API_KEY", "test-key");
        assertTrue(texts(launch()).contains("每一单，都有方向"));
    }

    @Test
    public void languageSpinnerStoresLanguageAndRelabelsWidget() {
        ((DeliveryApp) app).language = "my-MM";
        MainActivity activity = launch();
        // The spinner is found by position, as the fourth child of the status line's parent.
        Spinner spinner = (Spinner) ((android.view.ViewGroup) activity.statusText.getParent()).getChildAt(3);
        // my-MM is item 2 of the spinner; item 1 is en-US.
        assertEquals(2, spinner.getSelectedItemPosition());
        spinner.setSelection(1);
        // Idling delivers the selection callback, which stores the language and relabels the
        // widget.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("en-US", activity.app.language);
        assertTrue(Screen.widgetText(activity).contains("Locate"));
    }

    @Test
    public void hostThemeDialogRecreatesDarkThenLight() {
        MainActivity activity = launch();
        // A fresh launch starts from the -100 restored by tearDown and a light host theme.
        assertEquals(-100, ((B_2) activity.r()).S);
        assertFalse(activity.darkMode);
        tap(activity, "宿主主题：系统 / 浅色 / 深色");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("导航页跟随宿主 App", shadowOf(dialog).getTitle().toString());
        // Item 2 picks dark. The activity is recreated, so the new instance is taken from
        // Host.top().
        shadowOf(dialog).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity dark = (MainActivity) Host.top();
        // The choice is also kept in the static o_2.b, which tearDown puts back.
        assertEquals(2, o_2.b);
        assertTrue(dark.darkMode);
        assertEquals(0xff132637, dark.getWindow().getStatusBarColor());
        tap(dark, "宿主主题：系统 / 浅色 / 深色");
        // Item 1 picks light and recreates the activity again.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity light = (MainActivity) Host.top();
        assertFalse(light.darkMode);
        assertEquals(0xff1268e5, light.getWindow().getStatusBarColor());
    }

    @Test
    public void conversionShowsWgs84AndErrorsInStatus() {
        MainActivity activity = launch();
        tap(activity, "查看转换后的坐标");
        // The default input 21.678, 100.024 with the first coordinate system selected converts
        // unchanged, printed with eight decimals.
        assertTrue(texts(activity).contains("WGS84：21.67800000, 100.02400000"));
        activity.coordinateSpinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Changing the coordinate system marks the shown result stale until the next conversion.
        assertTrue(texts(activity).contains("输入已更改，请重新转换"));
        tap(activity, "查看转换后的坐标");
        // With spinner item 1 the same input converts to a shifted point.
        assertTrue(texts(activity).toString(), texts(activity).contains("WGS84：21.68060754, 100.02292130"));
        activity.latitudeInput.setText("abc");
        // Editing an input field marks the result stale too.
        assertTrue(texts(activity).contains("输入已更改，请重新转换"));
        tap(activity, "查看转换后的坐标");
        // Input that fails to parse puts the parse exception's message in the status line.
        assertEquals("For input string: \"abc\"", status(activity));
    }

    @Test
    public void entrancesRaiseTheRevision() {
        MainActivity activity = launch();
        activity.latitudeInput.setText("21.7");
        // Each saved entrance raises the task revision by one: 1 after the pickup, 2 after the
        // drop-off.
        tap(activity, "把输入坐标保存为取货入口");
        assertEquals("示例取货入口已更新，任务修订号 1", status(activity));
        assertEquals(21.7, activity.app.origin.latitude, 0);
        tap(activity, "把输入坐标保存为送货入口");
        assertEquals("示例送货入口已更新，任务修订号 2", status(activity));
        assertEquals(21.7, activity.app.destination.latitude, 0);
        tap(activity, "导航去取货");
        // The pickup navigation carries the revision reached by both saves.
        DeliveryNaviParams params = (DeliveryNaviParams) shadowOf(app).getNextStartedActivity()
                .getSerializableExtra("cn.zalleno.delivery.PARAMS");
        assertEquals("demo-order-pickup", params.taskId);
        assertEquals(2, params.revision);
    }

    @Test
    public void startNavigationPassesParamsModeAndErrorReceiver() {
        MainActivity activity = launch();
        tap(activity, "开始汽车导航");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(DeliveryNavigationActivity.class.getName(), intent.getComponent().getClassName());
        DeliveryNaviParams params = (DeliveryNaviParams) intent.getSerializableExtra("cn.zalleno.delivery.PARAMS");
        assertEquals("demo-order-direct", params.taskId);
        // A first direct start carries revision 1.
        assertEquals(1, params.revision);
        assertEquals("平台收货入口", params.destinationName);
        assertEquals(DeliveryVehicleType.CAR, params.vehicleType);
        assertEquals(21.678, params.destination.latitude, 0);
        assertTrue(params.language.startsWith("zh"));
        // The launch intent is expected to carry HOST_MODE 1.
        assertEquals(1, intent.getIntExtra("cn.zalleno.delivery.HOST_MODE", 0));
        Bundle error = new Bundle();
        error.putString("tag", "ROUTE_FAILED");
        error.putString("message", "no road");
        ((ResultReceiver) intent.getParcelableExtra("cn.zalleno.delivery.ERROR_RECEIVER")).send(1, error);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ROUTE_FAILED: no road", status(activity));
    }

    @Test
    public void directRevisionRisesOnlyForANewPointAndNeedsTheSdk() {
        MainActivity activity = launch();
        tap(activity, "开始汽车导航");
        // Starting twice with the same point leaves the sequence at 1; a changed longitude raises
        // it to 2.
        tap(activity, "开始汽车导航");
        assertEquals(1, activity.app.sequence);
        activity.longitudeInput.setText("100.03");
        tap(activity, "开始汽车导航");
        assertEquals(2, activity.app.sequence);
        // Cleared so that the check below sees only the start attempted without the SDK.
        shadowOf(app).clearNextStartedActivities();
        SdkState.initialized = false;
        tap(activity, "开始汽车导航");
        assertTrue(status(activity).startsWith("SDK_NOT_INITIALIZED"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
