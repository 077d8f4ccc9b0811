package app.navigation2;

import org.json.JSONObject;

/** Receives a JSON response on the thread DispatchTask case 12 runs on. */
public interface ResponseCallback {
    void onResponse(JSONObject response);
}
