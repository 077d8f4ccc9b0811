package cn.zalleno.mapsdk.internal;

/** When the camera may follow again after a user gesture or a manual camera (uptime millis). */
public final class RerouteTimer {
    public boolean gestureActive;
    public boolean suspended;
    public long resumeAtMillis;
}
