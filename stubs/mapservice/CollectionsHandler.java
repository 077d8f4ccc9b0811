// Part of the map-service stand-in: POST /api/collections. A collection needs "type" and, for a road, a
// "geometry" of at least two [lat, lng] points inside WGS84 ranges; a body that names a stored "id" is a new
// revision of it. The receipt carries id and revision (what GeoMath.applyReceipt writes back into the queued body).
package mapservice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CollectionsHandler extends UploadStore {
    @Override
    String validate(JSONObject body) {
        String type = body.optString("type");
        if (type.isEmpty()) return "缺少采集类型 type";
        if (!type.equals("road")) return null;
        JSONArray geometry = body.optJSONArray("geometry");
        if (geometry == null || geometry.length() < 2) return "道路至少需要两个坐标点";
        for (int i = 0; i < geometry.length(); i++) {
            JSONArray point = geometry.optJSONArray(i);
            double lat = point == null ? Double.NaN : point.optDouble(0);
            double lng = point == null ? Double.NaN : point.optDouble(1);
            if (!(Math.abs(lat) <= 90 && Math.abs(lng) <= 180)) return "第 " + (i + 1) + " 个坐标无效";
        }
        return null;
    }

    @Override
    synchronized JSONObject store(JSONObject body) throws JSONException {
        int id = body.optInt("id", 0);
        if (id >= 1 && id <= stored.size()) {
            int revision = stored.get(id - 1).optInt("revision", 1) + 1;
            stored.set(id - 1, body.put("revision", revision));
            return new JSONObject().put("id", id).put("revision", revision)
                    .put("receivedAt", System.currentTimeMillis());
        }
        body.put("revision", 1);
        return super.store(body).put("revision", 1);
    }
}
