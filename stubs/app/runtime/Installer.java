// Stand-in for AndroidX ProfileInstaller (ProfileInstaller.writeProfile and ProfileVersion): the format tags
// AssetLoader picks per API level, and an install that opens the APK's baseline profile through AssetLoader, copies
// it for the device's format and keeps a CacheHeader record of it. Results reach the callback via AssetLoader.dispatch.
package app.runtime;

import android.content.Context;
import android.content.pm.PackageManager;

import callback.InstallCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.Executor;

final class Installer {
    static final byte[] VERSION_S = {'0', '1', '5', 0};
    static final byte[] VERSION_P = {'0', '1', '0', 0};
    static final byte[] VERSION_O_MR1 = {'0', '0', '9', 0};
    static final byte[] VERSION_O = {'0', '0', '5', 0};
    static final byte[] VERSION_N = {'0', '0', '1', 0};
    static final int RESULT_INSTALL_SUCCESS = 1;
    static final int RESULT_ALREADY_INSTALLED = 2;
    static final int RESULT_UNSUPPORTED_ART_VERSION = 3;
    static final int RESULT_BASELINE_PROFILE_NOT_FOUND = 6;
    static final int RESULT_IO_EXCEPTION = 7;
    static final String PROFILE_ASSET = "dexopt/baseline.prof";

    static final InstallCallback DEFAULT_CALLBACK = new InstallCallback() {
        @Override
        public void onResult(int code, Serializable data) {
        }

        @Override
        public void onCompressed() {
        }
    };

    private Installer() {
    }

    static void install(Context context, Executor executor, InstallCallback callback, boolean force) {
        Context app = context.getApplicationContext();
        File dir = new File(app.getFilesDir(), "profileinstaller");
        AssetLoader loader = new AssetLoader(app.getAssets(), executor, callback, PROFILE_ASSET, dir);
        if (loader.signature == null) {
            loader.dispatch(RESULT_UNSUPPORTED_ART_VERSION, null);
            return;
        }
        try {
            long updated = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).lastUpdateTime;
            File record = new File(dir, "profileInstalled");
            if (!force && record.exists() && CacheHeader.read(record).createdAt == updated) {
                loader.dispatch(RESULT_ALREADY_INSTALLED, null);
                return;
            }
            FileInputStream in = loader.openStream(app.getAssets(), PROFILE_ASSET);
            if (in == null) {
                loader.dispatch(RESULT_BASELINE_PROFILE_NOT_FOUND, null);
                return;
            }
            dir.mkdirs();
            long size = 0;
            // Writes primary.prof under the app's files directory as the format tag followed by
            // the asset's bytes unchanged, while ProfileInstaller transcodes the profile for the
            // device and writes it to ART's current-profile path.
            try (FileInputStream input = in;
                 FileOutputStream out = new FileOutputStream(new File(dir, "primary.prof"))) {
                out.write(loader.signature);
                byte[] chunk = new byte[8192];
                for (int n; (n = input.read(chunk)) != -1; size += n) out.write(chunk, 0, n);
            }
            new CacheHeader(1, RESULT_INSTALL_SUCCESS, updated, size).write(record);
            loader.dispatch(RESULT_INSTALL_SUCCESS, null);
        } catch (IOException | PackageManager.NameNotFoundException e) {
            loader.dispatch(RESULT_IO_EXCEPTION, e);
        }
    }
}
