// Stand-in for androidx.core's ContextCompat (minified, API 26 path): starts a foreground service.
package C;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public final class e_2 {
    private e_2() {
    }

    public static ComponentName t(Context context, Intent intent) {
        return context.startForegroundService(intent);
    }
}
