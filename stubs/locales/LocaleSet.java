// Stand-in for AndroidX Core's LocaleListCompat (impl is its mImpl).
package locales;

import android.os.LocaleList;

public final class LocaleSet {
    public static final LocaleSet EMPTY = new LocaleSet(new PlatformLocaleList(LocaleList.getEmptyLocaleList()));
    public final PlatformLocaleList impl;

    public LocaleSet(PlatformLocaleList impl) {
        this.impl = impl;
    }
}
