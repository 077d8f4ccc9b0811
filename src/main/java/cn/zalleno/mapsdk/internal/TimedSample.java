/*
 * Immutable double value with a long timestamp; the constructor takes the value first.
 */
package cn.zalleno.mapsdk.internal;

/** A timestamped scalar observation. */
public final class TimedSample {
    public final long timestamp;
    public final double value;
    public TimedSample(double value, long timestamp) {
        this.timestamp = timestamp;
        this.value = value;
    }
}
