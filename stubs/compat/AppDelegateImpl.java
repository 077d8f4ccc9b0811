// Stand-in for AppCompat's AppCompatDelegateImpl under the name LocaleTask uses; e.B_2 is this class.
package compat;

import android.content.Context;

public abstract class AppDelegateImpl extends AppDelegate {
    public Context context;
}
