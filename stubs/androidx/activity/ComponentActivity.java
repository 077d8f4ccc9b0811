// Stand-in for androidx.activity.ComponentActivity: only the back-dispatcher fallback accessor
// (super.onBackPressed()) that the app calls.
package androidx.activity;

import android.app.Activity;

public class ComponentActivity extends Activity {
    public static void n(ComponentActivity activity) {
        activity.superOnBackPressed();
    }

    private void superOnBackPressed() {
        super.onBackPressed();
    }
}
