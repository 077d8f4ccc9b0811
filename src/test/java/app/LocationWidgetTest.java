/*
 * Robolectric tests of MainActivity's one-shot locate and distance-measure buttons. They feed GPS
 * fixes through the shadow location manager and read the status line and the navigation widget's
 * texts. Each test grants the fine location permission itself, so the permission path can run with
 * nothing granted. The cases are a fresh fix, the distance to the input point, a denied fine
 * permission, the locate timeout, a disabled GPS provider, and a tap after the activity is
 * destroyed.
 */
package app;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import cn.zalleno.deliveryexample.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;

import testsupport.Host;
import testsupport.TestSdk;

import static app.Screen.status;
import static app.Screen.tap;
import static app.Screen.widgetText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationWidgetTest {
    private Application app;
    private ShadowLocationManager gps;
    private MainActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        gps = shadowOf((LocationManager) app.getSystemService(LocationManager.class));
        Host.reset();
        TestSdk.putMeta("cn.zalleno.maps.API_KEY", "test-key");
        activity = Host.launch(MainActivity.class, new Intent(app, MainActivity.class));
    }

    /**
     * Unlike tracking, idling the main looper alone is enough for a single fix to be delivered and
     * handled.
     */
    private void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5f);
        location.setTime(System.currentTimeMillis());
        gps.simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void locateReportsAFreshFix() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        tap(activity, "定位");
        assertTrue(widgetText(activity).contains("正在获取 GPS 定位"));
        fix(21.67623, 100.02228);
        assertEquals("已取得真实位置，可交给平台上传队列。", status(activity));
        // The widget shows the fed fix with six decimals.
        assertTrue(widgetText(activity).contains("当前位置 21.676230, 100.022280"));
    }

    @Test
    public void measureGivesTheDistanceToTheInputPoint() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        tap(activity, "送达前测量距离");
        // 0.01 degree of latitude north of the input point (21.678, 100.024): about 1112 m.
        fix(21.688, 100.024);
        // The widget rounds the distance to whole metres.
        assertEquals("测量完成；是否允许送达由平台后台判定。", status(activity));
        assertTrue(widgetText(activity), widgetText(activity).contains("距目的地 1112 米"));
    }

    @Test
    public void deniedOrCoarseOnlyPermissionAsksAgain() {
        tap(activity, "送达前测量距离");
        // Without a grant, the tap first requests ACCESS_FINE_LOCATION.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Request code 1 with fine denied and only coarse granted: coarse alone is not accepted,
        // and no updates are requested.
        activity.onRequestPermissionsResult(1,
                new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION },
                new int[] { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED });
        assertEquals("需要精确位置权限才能定位，请授权后重试。", status(activity));
        assertTrue(gps.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void noFixNoProviderAndReleaseGiveLocationErrors() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        tap(activity, "定位");
        // 31 s is past the locate timeout, and the timeout also removes the update listener.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("定位超时，请到开阔处重试。", status(activity));
        assertTrue(gps.getLocationUpdateListeners().isEmpty());
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        tap(activity, "送达前测量距离");
        assertEquals("GPS 不可用，请打开定位后重试。", status(activity));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Host.activities.get(0) is this test's activity; destroying it releases the location
        // component, so the later tap on the same instance reports the release.
        Host.activities.get(0).pause().stop().destroy();
        tap(activity, "定位");
        assertEquals("定位组件已释放。", status(activity));
    }
}
