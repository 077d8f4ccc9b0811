/*
 * Applies the night mode picked in a three-item dialog by writing it to o_2.b, then calls m(true,
 * true) on each live entry of o_2.g while holding o_2.h.
 */
package ui;

import android.content.DialogInterface;
import android.util.Log;

import e.B_2;
import e.o_2;

import java.lang.ref.WeakReference;

public final class NightModeChooser implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Items 0, 1 and 2 map to -1, 1 and 2; any other index throws
        // ArrayIndexOutOfBoundsException.
        int mode = new int[]{-1, 1, 2}[which];
        if (mode == -1 || mode == 0 || mode == 1 || mode == 2 || mode == 3) {
            // An unchanged mode returns without touching any delegate.
            if (o_2.b != mode) {
                o_2.b = mode;
                synchronized (o_2.h) {
                    for (WeakReference delegateRef : o_2.g) {
                        // Weak references that have been cleared give null and are skipped.
                        o_2 delegate = (o_2) delegateRef.get();
                        // 让仍存活的委托立即应用新的夜间模式。
                        if (delegate != null) {
                            ((B_2) delegate).m(true, true);
                        }
                    }
                }
            }
        } else {
            Log.d("AppCompatDelegate", "setDefaultNightMode() called with an unknown mode");
        }
    }
}
