// Stand-in for AppCompat's AppCompatDelegate.Api24Impl.localeListForLanguageTags.
package compat;

import android.os.LocaleList;

public final class LocaleLists {
    private LocaleLists() {
    }

    public static LocaleList forLanguageTags(String tags) {
        return LocaleList.forLanguageTags(tags);
    }
}
