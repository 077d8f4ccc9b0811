// Stand-in for AppCompat's AppCompatDelegate.Api33Impl: the app locales held by the platform's LocaleManager (API 33).
package compat;

import android.app.LocaleManager;
import android.os.LocaleList;

public final class LocaleManagerAccess {
    private LocaleManagerAccess() {
    }

    public static LocaleList getApplicationLocales(Object localeManager) {
        return ((LocaleManager) localeManager).getApplicationLocales();
    }

    public static void setApplicationLocales(Object localeManager, LocaleList locales) {
        ((LocaleManager) localeManager).setApplicationLocales(locales);
    }
}
