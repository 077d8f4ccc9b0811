package cn.zalleno.mapsdk.internal;

import cn.zalleno.mapsdk.api.ZallenoLatLng;
import cn.zalleno.mapsdk.api.ZallenoLocationSample;

/**
 * Pre-filter for location samples. While standing (known speed under 0.5 m/s) a fix that stays
 * within its accuracy of the previous one, less than 3 s later, is averaged with it by inverse
 * variance, so parked jitter does not move the position. Other samples pass unchanged.
 */
public final class SampleSmoother {
    private ZallenoLocationSample previous;

    public ZallenoLocationSample smooth(ZallenoLocationSample sample) {
        ZallenoLocationSample last = previous;
        ZallenoLocationSample result = sample;
        float accuracy = sample.getAccuracyMeters();
        if (last != null && sample.hasSpeed() && sample.getSpeedMetersPerSecond() < 0.5f
                && accuracy > 0f && last.getAccuracyMeters() > 0f
                && sample.getRecordedAtMillis() > last.getRecordedAtMillis()
                && sample.getRecordedAtMillis() - last.getRecordedAtMillis() < 3000L
                && GeoMath.distance(last.getLocation(), sample.getLocation()) <= accuracy) {
            double w1 = 1.0 / ((double) last.getAccuracyMeters() * last.getAccuracyMeters());
            double w2 = 1.0 / ((double) accuracy * accuracy);
            ZallenoLatLng a = last.getLocation();
            ZallenoLatLng b = sample.getLocation();
            ZallenoLatLng mean = new ZallenoLatLng(
                    (a.getLatitude() * w1 + b.getLatitude() * w2) / (w1 + w2),
                    (a.getLongitude() * w1 + b.getLongitude() * w2) / (w1 + w2));
            result = new ZallenoLocationSample(mean, accuracy, sample.getSpeedMetersPerSecond(),
                    sample.getBearingDegrees(), sample.getRecordedAtMillis(),
                    sample.getSpeedAccuracyMetersPerSecond(), sample.getBearingAccuracyDegrees(), sample.getMock());
        }
        previous = result;
        return result;
    }
}
