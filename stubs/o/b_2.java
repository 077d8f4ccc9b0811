// Stand-in for AndroidX Collection's ArrayMap (R8 name o.b), used as VersionedParcel's caches.
package o;

import java.util.HashMap;

public class b_2 extends HashMap<Object, Object> {
}
