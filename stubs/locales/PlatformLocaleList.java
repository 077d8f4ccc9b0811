// Stand-in for AndroidX Core's LocaleListPlatformWrapper (wraps android.os.LocaleList).
package locales;

import android.os.LocaleList;

public final class PlatformLocaleList {
    private final LocaleList locales;

    public PlatformLocaleList(LocaleList locales) {
        this.locales = locales;
    }

    public boolean isEmpty() {
        return locales.isEmpty();
    }
}
