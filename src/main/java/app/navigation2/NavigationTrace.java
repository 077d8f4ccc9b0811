/*
 * Holds a trip's diagnostics in memory: fix counters, reject counts per reason, insertion-ordered
 * tags and a bounded queue of timestamped entries.
 */
package app.navigation2;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.LinkedHashMap;

/** Diagnostics of a trip: tags, fix counters and the latest entries (at most 2000 are kept). */
public final class NavigationTrace {
    public int fixCount;
    public int acceptedCount;
    public final HashMap<String, Integer> rejectCounts = new HashMap<>();
    public final LinkedHashMap<String, String> tags = new LinkedHashMap<>();
    public final ArrayDeque<JSONObject> entries = new ArrayDeque<>();

    public static JSONObject entry(String kind) throws JSONException {
        return new JSONObject().put("kind", kind).put("time", System.currentTimeMillis());
    }

    public synchronized void append(JSONObject entry) {
        // Evicts the oldest entry first, so after 2001 appends the queue holds appends 2 through
        // 2001.
        if (entries.size() >= 2000) entries.removeFirst();
        entries.addLast(entry);
    }

    /**
     * Putting an existing key again replaces its value but keeps its first position.
     */
    public synchronized void putTag(String key, String value) {
        tags.put(key, value);
    }
}
