/*
 * Sends one JSON request to a backend's /api/collections path and returns the reply parsed as a
 * JSON object, turning a 401, other 4xx codes and remaining non-2xx codes into different
 * exceptions. Tokens and their expiry times live in two shared maps keyed by the base URL with
 * trailing slashes stripped. An expired token is dropped when it is looked up, and any 401 drops
 * the stored entry for that backend. With allowSession set, the stored token is not looked up; the
 * WebView cookie for the base URL is attached instead.
 */
package cn.zalleno.mapsdk.internal;

import android.webkit.CookieManager;

import java.util.concurrent.ConcurrentHashMap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for the backend's /api/collections endpoint, using per-backend
 * authorization tokens that expire at a stored time.
 */
public abstract class CollectionClient {
    /**
     * Both maps use the normalized base URL as key, and removeCredentials clears the two together
     * while holding the class lock.
     */
    public static final ConcurrentHashMap<String, Long> tokenExpiries = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<String, String> authTokens = new ConcurrentHashMap<>();

    public static synchronized void removeCredentials(String normalized) {
        authTokens.remove(normalized);
        tokenExpiries.remove(normalized);
    }

    public static JSONObject sendRequest(String baseUrl, JSONObject payload, boolean allowSession)
            throws IOException, JSONException {
        if (baseUrl == null || baseUrl.trim().isEmpty()) {
            throw new IOException("未配置采集后台，请先设置后台地址");
        }
        // Only trailing slashes are stripped, so "host/" and "host//" share one key and one
        // endpoint URL while any path before them is kept.
        String normalized = baseUrl.replaceAll("/+$", "");
        HttpURLConnection conn = (HttpURLConnection)
                new URL(normalized + "/api/collections").openConnection();
        // A redirect comes back as its own 3xx status, which then fails the 2xx check below with
        // an IOException.
        conn.setInstanceFollowRedirects(false);
        String token = null;
        if (!allowSession) {
            // The expiry check and token read run under the class lock; removeCredentials is
            // synchronized on the same class, so calling it here re-enters the held lock. An
            // expiry equal to the current time already counts as expired, and a backend with no
            // stored expiry keeps its token.
            synchronized (CollectionClient.class) {
                Long expiry = tokenExpiries.get(normalized);
                if (expiry != null && System.currentTimeMillis() >= expiry) {
                    removeCredentials(normalized);
                } else {
                    token = authTokens.get(normalized);
                }
            }
        }
        if (allowSession) {
            // The cookie is attached only when the connection URL uses https, while the
            // X-Life-Request header is set either way.
            String cookie = CookieManager.getInstance().getCookie(baseUrl);
            if (cookie != null && "https".equalsIgnoreCase(conn.getURL().getProtocol()))
                conn.setRequestProperty("Cookie", cookie);
            conn.setRequestProperty("X-Life-Request", "1");
        }
        // A token, when found, is likewise sent only over https.
        if (token != null && "https".equalsIgnoreCase(conn.getURL().getProtocol()))
            conn.setRequestProperty("Authorization", token);
        conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
        conn.setReadTimeout(READ_TIMEOUT_MS);
        conn.setRequestProperty("Accept", "application/json");
        try {
            // All client JSON I/O is UTF-8.
            if (payload != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(payload.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            // A 401 clears this backend's stored credentials before any body is read.
            if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                removeCredentials(normalized);
                throw new UnauthorizedException();
            }
            // getErrorStream may return null, and the text is then empty.
            InputStream stream = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            if (stream != null) {
                try (InputStream in = stream) {
                    byte[] chunk = new byte[8192];
                    int read;
                    while ((read = in.read(chunk)) != -1) buffer.write(chunk, 0, read);
                }
            }
            String text = buffer.toString("UTF-8");
            if (code >= 400 && code < 500) {
                // A 4xx is an explicit rejection by the backend; surface its
                // message together with the status code.
                String reason = "请检查数据后重试";
                try {
                    // The reason comes from "message", else "detail", else the default; a body
                    // that is not a JSON object keeps the default.
                    JSONObject errJson = new JSONObject(text);
                    reason = errJson.optString("message",
                            errJson.optString("detail", reason));
                } catch (Exception ignored) {}
                throw new HttpStatusException(code, "请求未通过（HTTP " + code + "）：" + reason);
            }
            // Only codes outside 200–299 that are not 4xx reach this check, so for example 302 and
            // 503 both end here.
            if (code < 200 || code >= 300)
                throw new IOException("暂时无法确认后台保存结果（HTTP " + code + "）");
            // An empty or non-object 2xx body throws JSONException.
            return new JSONObject(text);
        } finally {
            // Runs on every exit path, including each exception thrown above.
            conn.disconnect();
        }
    }
    private static final int CONNECT_TIMEOUT_MS = 8_000;
    private static final int READ_TIMEOUT_MS = 30_000;
}
