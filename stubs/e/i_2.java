// Stand-in for AppCompat's AppCompatActivity (minified): r() is its delegate (an e.B_2), registered in o_2.g
// while the activity lives; the delegate's night mode goes into the activity's configuration as it attaches.
package e;

import android.content.Context;
import android.content.res.Configuration;

import androidx.activity.ComponentActivity;

public class i_2 extends ComponentActivity {
    private B_2 delegate;

    public o_2 r() {
        if (delegate == null) {
            delegate = new B_2(this);
            o_2.add(delegate);
        }
        return delegate;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Configuration override = new Configuration();
        override.uiMode = (base.getResources().getConfiguration().uiMode & ~Configuration.UI_MODE_NIGHT_MASK)
                | ((B_2) r()).nightBits();
        applyOverrideConfiguration(override);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        o_2.remove(delegate);
    }
}
