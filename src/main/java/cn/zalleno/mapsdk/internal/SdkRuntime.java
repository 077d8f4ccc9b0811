/*
 * Creates one shared runtime on the first request, and later calls return that same runtime.
 */
package cn.zalleno.mapsdk.internal;

import android.content.Context;

/** Process-wide SDK runtime, holding the application context. */
public final class SdkRuntime {
    private static SdkRuntime instance;
    public final Context context;

    private SdkRuntime(Context context) {
        this.context = context;
    }

    public static synchronized SdkRuntime getInstance(Context context) {
        // Only the application context is kept, so no activity outlives its screen through this
        // singleton.
        if (instance == null) instance = new SdkRuntime(context.getApplicationContext());
        return instance;
    }
}
