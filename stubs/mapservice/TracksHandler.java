// Part of the map-service stand-in: POST /api/tracks keeps uploaded navigation tracks (a "plans" array).
package mapservice;

import org.json.JSONObject;

public final class TracksHandler extends UploadStore {
    @Override
    String validate(JSONObject body) {
        return body.optJSONArray("plans") == null ? "缺少 plans" : null;
    }
}
