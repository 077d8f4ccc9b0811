// Stand-in for AppCompat's AppLocalesStorageHelper: the language tags AppCompat stored for the app ("" when none).
package storage;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class LocaleStorage {
    static final String FILE = "androidx.appcompat.app.AppCompatDelegate.application_locales_record_file";

    private LocaleStorage() {
    }

    public static String readLocales(Context context) {
        File file = new File(context.getFilesDir(), FILE);
        try {
            // Returns raw file text; AppCompat instead parses its stored XML.
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim() : "";
        } catch (IOException e) {
            return "";
        }
    }
}
