// Stand-in for AppCompat's AppCompatDelegateImpl (minified): local night mode S (-100 = unset) and m(), which
// applies the night mode to its activity: a new uiMode in the activity's configuration, the activity recreated.
package e;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import compat.AppDelegateImpl;

public final class B_2 extends AppDelegateImpl {
    public int S = -100;
    final Activity activity;

    B_2(Activity activity) {
        this.activity = activity;
        context = activity;
    }

    /** The uiMode night bits the effective mode asks for; -1 and -100 follow the system. */
    int nightBits() {
        int mode = S != -100 ? S : b;
        if (mode == 2) {
            return Configuration.UI_MODE_NIGHT_YES;
        }
        if (mode == 1) {
            return Configuration.UI_MODE_NIGHT_NO;
        }
        return Resources.getSystem().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
    }

    /** Recreates the activity when its configuration's night bits differ from the mode; true if it did. */
    public boolean m(boolean allowRecreation, boolean fromDefault) {
        int current = activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (current == nightBits() || !allowRecreation || activity.isFinishing()) {
            return false;
        }
        // Posted, as the platform schedules a relaunch: the caller may still be walking the registry.
        new Handler(Looper.getMainLooper()).post(activity::recreate);
        return true;
    }
}
