// Stand-in for androidx.core's ViewCompat static holder (its weak view map); only the field the
// app reads during class initialisation is kept.
package B;

import java.util.WeakHashMap;

public final class Q_2 {
    public static WeakHashMap a = new WeakHashMap();
}
