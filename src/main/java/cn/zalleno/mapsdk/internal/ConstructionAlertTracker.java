package cn.zalleno.mapsdk.internal;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds the one construction alert being spoken, tied to the speech request that claimed it. A
 * settled warning stays suppressed for a while so the same zone is not announced again.
 */
public final class ConstructionAlertTracker {
    /** A spoken warning stays quiet for 10 min, a failed one for 30 s. */
    static final long SPOKEN_QUIET_MILLIS = 600_000L, FAILED_QUIET_MILLIS = 30_000L;
    public Long activeWarningId;
    public double requestId = -1.0;
    public long startedAt;
    final HashMap<Long, Long> quietUntil = new HashMap<>();

    public void finish(boolean success, long now) {
        if (activeWarningId != null) {
            quietUntil.put(activeWarningId, now + (success ? SPOKEN_QUIET_MILLIS : FAILED_QUIET_MILLIS));
        }
        activeWarningId = null;
        requestId = -1.0;
    }

    public HashSet<Long> suppressedIds(long now) {
        // A claim whose speech never settled within 30 s is given up as failed.
        if (activeWarningId != null && now - startedAt > FAILED_QUIET_MILLIS) finish(false, now);
        for (Iterator<Map.Entry<Long, Long>> it = quietUntil.entrySet().iterator(); it.hasNext(); ) {
            if (it.next().getValue() <= now) it.remove();
        }
        return new HashSet<>(quietUntil.keySet());
    }
}
