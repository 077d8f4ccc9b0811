package common;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Defensive map copies. */
public final class MapCopies {
    private MapCopies() {}

    /** An unmodifiable copy keeping key order; null gives an empty map. */
    public static Map<String, Object> copyOf(Map<String, ?> source) {
        if (source == null || source.isEmpty()) return Collections.emptyMap();
        return Collections.unmodifiableMap(new LinkedHashMap<String, Object>(source));
    }
}
