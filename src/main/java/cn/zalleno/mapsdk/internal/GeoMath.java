package cn.zalleno.mapsdk.internal;

import android.util.AtomicFile;

import cn.zalleno.mapsdk.api.ZallenoLatLng;
import cn.zalleno.mapsdk.api.ZallenoLocationSample;
import cn.zalleno.mapsdk.api.ZallenoRoute;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** Static helpers: geodesy on WGS84 points, WAV encoding and atomic JSON files. */
public final class GeoMath {
    private static final double EARTH_RADIUS_METERS = 6_371_008.8;
    /** Offline voice clips are 16-bit mono PCM at this rate. */
    private static final int CLIP_SAMPLE_RATE = 16_000;

    private GeoMath() {}

    /** Great-circle (haversine) distance in metres. */
    public static double distance(ZallenoLatLng a, ZallenoLatLng b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_METERS * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }

    /** Initial bearing from a to b in degrees, [0, 360). */
    public static double bearing(ZallenoLatLng a, ZallenoLatLng b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
        double y = Math.sin(dLng) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng);
        return (Math.toDegrees(Math.atan2(y, x)) + 360.0) % 360.0;
    }

    /** Absolute difference of two headings in degrees, [0, 180]. */
    public static double angleDiff(double a, double b) {
        double diff = Math.abs((a - b) % 360.0);
        return diff > 180.0 ? 360.0 - diff : diff;
    }

    /** Distance in metres from point to the route's polyline; infinite for an empty route. */
    public static double distanceToRoute(ZallenoRoute route, ZallenoLatLng point) {
        return distanceToLine(route.getGeometry(), point);
    }

    /**
     * A sample with a reliable heading (speed at least 1.2 m/s) is heading away when it drives
     * against the nearest route segment (over 90°), or when it leaves that segment's direction by
     * over 30° and the point 5 s ahead (at least 10 m) lies over 5 m farther from the route.
     */
    public static boolean isHeadingAway(ZallenoLocationSample sample, ZallenoRoute route) {
        List<ZallenoLatLng> geometry = route.getGeometry();
        ZallenoLatLng location = sample.getLocation();
        if (geometry.size() < 2 || !sample.hasBearing() || !sample.hasSpeed()
                || sample.getSpeedMetersPerSecond() < 1.2f) {
            return false;
        }
        int nearest = nearestSegment(geometry, location);
        double routeBearing = bearing(geometry.get(nearest), geometry.get(nearest + 1));
        double turn = angleDiff(routeBearing, sample.getBearingDegrees());
        if (turn > 90.0) {
            return true;
        }
        if (turn <= 30.0) {
            return false;
        }
        double ahead = Math.max(10.0, sample.getSpeedMetersPerSecond() * 5.0);
        ZallenoLatLng projected = offset(location, sample.getBearingDegrees(), ahead);
        double now = distanceToLine(geometry, location);
        double later = distanceToLine(geometry, projected);
        return later > now + 5.0;
    }

    /** True when point lies more than 30 m from the polyline. */
    public static boolean isOffRoute(List<ZallenoLatLng> geometry, ZallenoLatLng point) {
        return distanceToLine(geometry, point) > 30.0;
    }

    /** A 16-bit mono PCM RIFF/WAVE file holding the clips one after another. */
    public static byte[] encodeWav(List<short[]> clips) {
        int samples = 0;
        for (short[] clip : clips) samples += clip.length;
        int dataBytes = samples * 2;
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + dataBytes);
        writeAscii(out, "RIFF");
        writeInt(out, 36 + dataBytes);
        writeAscii(out, "WAVE");
        writeAscii(out, "fmt ");
        writeInt(out, 16);
        writeShort(out, 1);
        writeShort(out, 1);
        writeInt(out, CLIP_SAMPLE_RATE);
        writeInt(out, CLIP_SAMPLE_RATE * 2);
        writeShort(out, 2);
        writeShort(out, 16);
        writeAscii(out, "data");
        writeInt(out, dataBytes);
        for (short[] clip : clips) {
            for (short sample : clip) writeShort(out, sample);
        }
        return out.toByteArray();
    }

    /** Replaces file with the UTF-8 JSON text through AtomicFile, so readers never see half a file. */
    public static void writeAtomically(File file, JSONObject json) throws IOException {
        AtomicFile atomic = new AtomicFile(file);
        FileOutputStream stream = atomic.startWrite();
        try {
            stream.write(json.toString().getBytes(StandardCharsets.UTF_8));
            atomic.finishWrite(stream);
        } catch (IOException | RuntimeException e) {
            atomic.failWrite(stream);
            throw e;
        }
    }

    /** Records the server's id and revision for the stored collection in its request body. */
    public static void applyReceipt(JSONObject body, JSONObject receipt) throws JSONException {
        if (receipt.has("id")) body.put("id", receipt.get("id"));
        if (receipt.has("revision")) body.put("revision", receipt.get("revision"));
    }

    private static double distanceToLine(List<ZallenoLatLng> geometry, ZallenoLatLng point) {
        if (geometry.isEmpty()) return Double.POSITIVE_INFINITY;
        if (geometry.size() == 1) return distance(point, geometry.get(0));
        int i = nearestSegment(geometry, point);
        return distance(point, foot(geometry.get(i), geometry.get(i + 1), point));
    }

    static int nearestSegment(List<ZallenoLatLng> geometry, ZallenoLatLng point) {
        int best = 0;
        double bestDistance = Double.POSITIVE_INFINITY;
        for (int i = 0; i < geometry.size() - 1; i++) {
            double d = distance(point, foot(geometry.get(i), geometry.get(i + 1), point));
            if (d < bestDistance) {
                bestDistance = d;
                best = i;
            }
        }
        return best;
    }

    /** Closest point to p on segment a-b, in a local flat projection. */
    private static ZallenoLatLng foot(ZallenoLatLng a, ZallenoLatLng b, ZallenoLatLng p) {
        double cos = Math.cos(Math.toRadians((a.getLatitude() + b.getLatitude()) / 2.0));
        double dx = (b.getLongitude() - a.getLongitude()) * cos;
        double dy = b.getLatitude() - a.getLatitude();
        double length = dx * dx + dy * dy;
        double t = length == 0.0 ? 0.0 : Math.max(0.0, Math.min(1.0,
                ((p.getLongitude() - a.getLongitude()) * cos * dx + (p.getLatitude() - a.getLatitude()) * dy) / length));
        return new ZallenoLatLng(a.getLatitude() + dy * t, a.getLongitude() + (b.getLongitude() - a.getLongitude()) * t);
    }

    /** The point meters away from origin along bearing degrees. */
    private static ZallenoLatLng offset(ZallenoLatLng origin, double bearingDegrees, double meters) {
        double delta = meters / EARTH_RADIUS_METERS;
        double theta = Math.toRadians(bearingDegrees);
        double lat1 = Math.toRadians(origin.getLatitude());
        double lng1 = Math.toRadians(origin.getLongitude());
        double lat2 = Math.asin(Math.sin(lat1) * Math.cos(delta) + Math.cos(lat1) * Math.sin(delta) * Math.cos(theta));
        double lng2 = lng1 + Math.atan2(Math.sin(theta) * Math.sin(delta) * Math.cos(lat1),
                Math.cos(delta) - Math.sin(lat1) * Math.sin(lat2));
        return new ZallenoLatLng(Math.toDegrees(lat2), Math.toDegrees(lng2));
    }

    private static void writeAscii(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        out.write(bytes, 0, bytes.length);
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        writeShort(out, value);
        writeShort(out, value >>> 16);
    }

    private static void writeShort(ByteArrayOutputStream out, int value) {
        out.write(value & 0xff);
        out.write((value >>> 8) & 0xff);
    }
}
