package common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** Reads the application's manifest meta-data. */
public final class ManifestMetadata {
    private ManifestMetadata() {}

    /** The meta-data value under key as text, or fallback when it is missing or empty. */
    public static String getString(Context context, String key, String fallback) {
        ApplicationInfo info;
        try {
            info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            info = context.getApplicationInfo();
        }
        Bundle meta = info == null ? null : info.metaData;
        Object value = meta == null ? null : meta.get(key);
        String text = value == null ? null : String.valueOf(value);
        return text == null || text.isEmpty() ? fallback : text;
    }
}
