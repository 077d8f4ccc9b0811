package cn.zalleno.mapsdk.internal;

/** A speed observation in m/s. */
public final class SpeedSample {
    public final double speed;

    public SpeedSample(double speed) {
        this.speed = speed;
    }
}
