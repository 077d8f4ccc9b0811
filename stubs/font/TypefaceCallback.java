// Stand-in for AndroidX Core's ResourcesCompat.FontCallback.
package font;

import android.graphics.Typeface;

public interface TypefaceCallback {
    void onTypefaceLoaded(Typeface typeface);
}
