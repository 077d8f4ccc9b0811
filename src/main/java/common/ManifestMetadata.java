package common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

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

    /** The identity headers a RequestClient sends: the manifest's API key, the package and the account. */
    public static Map<String, String> load(Context context, String endpoint, String account) {
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("X-Package", context.getPackageName());
        String key = getString(context, "cn.zalleno.maps.API_KEY", null);
        if (key != null) headers.put("X-Api-Key", key);
        if (account != null) headers.put("X-Account", account);
        return headers;
    }
}
