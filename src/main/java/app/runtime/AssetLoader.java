/*
 * Picks a byte array from Installer by Android SDK level when constructed, opens named assets as
 * streams, and hands results to a ResultListener through a supplied executor. dispatch wraps a
 * code and payload in a ServiceTask of kind 0, whose run calls the listener's onResult on whatever
 * thread the executor uses. openStream reports compressed assets through the same listener's
 * onCompressed instead of throwing.
 */
package app.runtime;

import android.content.res.AssetManager;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.Executor;

public final class AssetLoader {
    public final String assetPath;
    public final File cacheDir;
    public final Executor executor;
    public final ResultListener listener;
    public AssetEntry[] entries;
    public byte[] buffer;
    public boolean ready = false;
    /**
     * Byte array chosen from Installer in the constructor; null on SDK levels below 24 or above
     * 34.
     */
    public final byte[] signature;

    public AssetLoader(AssetManager assetManager, Executor executor, ResultListener listener,
                String assetPath, File cacheDir) {
        byte[] selected = null;
        this.executor = executor;
        this.listener = listener;
        this.assetPath = assetPath;
        this.cacheDir = cacheDir;
        int sdkVersion = Build.VERSION.SDK_INT;

        // Levels 31 to 34 share VERSION_S and 28 to 30 share VERSION_P. For example, SDK 29
        // selects VERSION_P, while SDK 23 or 35 skips the switch and leaves signature null.
        if (sdkVersion >= 24 && sdkVersion <= 34) {
            switch (sdkVersion) {
                case 34:
                case 33:
                case 32:
                case 31:
                    selected = Installer.VERSION_S;
                    break;
                case 30:
                case 29:
                case 28:
                    selected = Installer.VERSION_P;
                    break;
                case 27:
                    selected = Installer.VERSION_O_MR1;
                    break;
                case 26:
                    selected = Installer.VERSION_O;
                    break;
                case 25:
                case 24:
                    selected = Installer.VERSION_N;
                    break;
            }

        }
        this.signature = selected;
    }

    /**
     * Returns null when the asset cannot be opened by descriptor; other IOExceptions propagate to
     * the caller.
     */
    public final FileInputStream openStream(AssetManager assetManager, String assetName) throws IOException {
        FileInputStream fileInputStream;
        try {
            fileInputStream = assetManager.openFd(assetName).createInputStream();
        } catch (FileNotFoundException e) {
            String message = e.getMessage();
            // AssetManager.openFd cannot open assets stored compressed, and its
            // FileNotFoundException message then mentions compression. Only that case notifies the
            // listener; any other missing asset just yields null.
            if (message != null && message.contains("compressed")) {
                listener.onCompressed();
            }
            fileInputStream = null;
        }
        return fileInputStream;
    }



    /**
     * The listener runs on the executor's thread, not the caller's, so callers must not expect the
     * result before this returns.
     */
    public final void dispatch(int code, Serializable data) {
        executor.execute(new ServiceTask(this, code, data, 0));
    }
}
