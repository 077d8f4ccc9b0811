package transport;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

/** The identity headers a RequestClient sends: the manifest's API key, the package and the account. */
public final class ManifestMetadata {
    private ManifestMetadata() {
    }

    public static Map<String, String> load(Context context, String endpoint, String account) {
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("X-Package", context.getPackageName());
        try {
            Bundle meta = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String key = meta == null ? null : meta.getString("cn.zalleno.maps.API_KEY");
            if (key != null && !key.isEmpty()) headers.put("X-Api-Key", key);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        if (account != null) headers.put("X-Account", account);
        return headers;
    }
}
