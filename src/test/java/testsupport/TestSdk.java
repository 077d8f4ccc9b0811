/*
 * Writes string entries into the application's manifest meta-data for Robolectric tests, so code
 * that reads settings such as the service URL or dataset id finds them. putMeta updates both the
 * live Application's ApplicationInfo and the package info held by the shadow package manager.
 */
package testsupport;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Test-only: puts manifest meta-data (e.g. the API key) into the running application, never into the repo. */
public final class TestSdk {
    private TestSdk() {
    }

    public static void putMeta(String key, String value) {
        Application app = RuntimeEnvironment.getApplication();
        put(app.getApplicationInfo(), key, value);
        PackageManager pm = app.getPackageManager();
        put(shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo, key, value);
    }

    private static void put(ApplicationInfo info, String key, String value) {
        // metaData can be null, so the Bundle is created on first use. Later calls add to it, and
        // a repeated key overwrites the earlier value.
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        info.metaData.putString(key, value);
    }
}
