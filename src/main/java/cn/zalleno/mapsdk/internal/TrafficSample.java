package cn.zalleno.mapsdk.internal;

/** A traffic observation ranked by its value. */
public final class TrafficSample {
    public final double value;

    public TrafficSample(double value) {
        this.value = value;
    }
}
