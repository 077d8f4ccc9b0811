// Part of the map-service stand-in: POST /api/journeys keeps recorded journeys (an "events" array).
package mapservice;

import org.json.JSONObject;

public final class JourneysHandler extends UploadStore {
    @Override
    String validate(JSONObject body) {
        return body.optJSONArray("events") == null ? "缺少 events" : null;
    }
}
