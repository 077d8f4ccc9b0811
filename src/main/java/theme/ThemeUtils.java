package theme;

import android.content.Context;
import android.content.res.Configuration;
import android.util.TypedValue;

/** Whether a context's theme is dark. */
public final class ThemeUtils {
    private ThemeUtils() {
    }

    /** Reads the theme's isLightTheme attribute; a theme without it follows the configuration's night bits. */
    public static boolean isDark(Context context) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.isLightTheme, value, true)) {
            return value.data == 0;
        }
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }
}
