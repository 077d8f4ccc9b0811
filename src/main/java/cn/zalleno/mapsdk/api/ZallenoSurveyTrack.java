/*
 * Holds a finished survey recording as an immutable record: id, name, start and end times in
 * milliseconds, measured distance and the location samples. The sample list is copied into an
 * unmodifiable list at construction; the other values are stored exactly as given, with no
 * defaults or checks.
 */
package cn.zalleno.mapsdk.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ZallenoSurveyTrack {
    private final long id;
    private final String name;
    private final long startedAtMillis;
    private final long endedAtMillis;
    private final double distanceMeters;
    private final List<ZallenoLocationSample> samples;

    public ZallenoSurveyTrack(long id, String name, long startedAtMillis, long endedAtMillis, double distanceMeters, List<ZallenoLocationSample> samples) {
        this.id = id;
        this.name = name;
        this.startedAtMillis = startedAtMillis;
        this.endedAtMillis = endedAtMillis;
        this.distanceMeters = distanceMeters;
        // Later changes to the caller's list are not seen here; a null list throws
        // NullPointerException.
        this.samples = Collections.unmodifiableList(new ArrayList<ZallenoLocationSample>(samples));
    }

    public double getDistanceMeters() {
        return distanceMeters;
    }

    public long getEndedAtMillis() {
        return endedAtMillis;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<ZallenoLocationSample> getSamples() {
        return samples;
    }

    public long getStartedAtMillis() {
        return startedAtMillis;
    }
}
