/*
 * Sends JSON bodies by HTTP POST to one base endpoint and hands back each answer as a future. post
 * takes a permit from the shared semaphore, registers a PendingRequest in inFlight, and wraps send
 * in a FutureTask that ends the request through DispatchTask once send returns or throws. It then
 * schedules a cancel after timeoutMs on the main looper and queues the task on the executor. send
 * does the blocking connection work on a pool thread, and close cancels whatever is still
 * registered.
 */
package transport;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import app.runtime.DispatchTask;

import cn.zalleno.mapsdk.internal.HttpStatusException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * JSON POSTs to one endpoint. At most `permits` requests are in flight; each has a timeout posted on timeoutHandler
 * with its PendingRequest as the token, and ends through DispatchTask case 13.
 */
public final class RequestClient {
    public final String endpoint;
    public final Map<String, String> headers;
    /**
     * The timeout cancel runs on the main looper, so it fires even while every pool thread is
     * blocked in send.
     */
    public final Handler timeoutHandler = new Handler(Looper.getMainLooper());
    public final ThreadPoolExecutor executor;
    public final Set<PendingRequest> inFlight = ConcurrentHashMap.newKeySet();
    /**
     * configure replaces this semaphore rather than resizing it; the default of 2 matches the two
     * threads of an own pool.
     */
    public volatile Semaphore permits = new Semaphore(2);
    public volatile int timeoutMs = 30_000;
    private final boolean ownExecutor;

    /** The account travels in headers (ManifestMetadata.load). A null executor gives the client its own pool. */
    public RequestClient(String endpoint, String account, Map<String, String> headers, ThreadPoolExecutor executor) {
        // Trailing slashes are stripped so that paths starting with '/' join with exactly one:
        // "base//" plus "/api/tracks" gives "base/api/tracks". A null endpoint becomes empty, so
        // the path alone forms the URL.
        this.endpoint = endpoint == null ? "" : endpoint.replaceAll("/+$", "");
        this.headers = headers;
        this.ownExecutor = executor == null;
        // An own pool has two threads and an unbounded queue, and close shuts it down; a passed-in
        // executor is never shut down here.
        this.executor = executor != null ? executor
                : new ThreadPoolExecutor(2, 2, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
    }

    /** Options: "timeoutMs" per request and "maxRequests" in flight; call before the first post. */
    public void configure(Bundle options) {
        if (options == null) return;
        // A missing key keeps the current timeout; a maxRequests below 1 is raised to 1, so 0 or
        // -3 still allow one request at a time.
        timeoutMs = options.getInt("timeoutMs", timeoutMs);
        permits = new Semaphore(Math.max(1, options.getInt("maxRequests", 2)));
    }

    /** Waits for a permit, then queues the POST; the result is the answer's JSON, through future. */
    public PendingRequest post(String path, JSONObject body) throws InterruptedException {
        // Blocks the calling thread, not a pool thread, until fewer than the limit are in flight.
        permits.acquire();
        PendingRequest request = new PendingRequest(this);
        inFlight.add(request);
        FutureTask<JSONObject> task = new FutureTask<>(() -> {
            try {
                return send(path, body);
            } finally {
                new DispatchTask(this, 13, request).run();
            }
        });
        // The future is set before the timeout is scheduled, so a cancel that fires early always
        // finds it.
        request.future = task;
        // The request is the token of the timeout message, and the deadline is fixed at post time,
        // e.g. 30 000 ms after the current uptime.
        timeoutHandler.postAtTime(request::cancel, request, SystemClock.uptimeMillis() + timeoutMs);
        executor.execute(task);
        return request;
    }

    JSONObject send(String path, JSONObject body) throws IOException, org.json.JSONException {
        HttpURLConnection conn = (HttpURLConnection) new URL(endpoint + path).openConnection();
        try {
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setRequestProperty("Accept", "application/json");
            for (Map.Entry<String, String> h : headers.entrySet()) conn.setRequestProperty(h.getKey(), h.getValue());
            try (OutputStream os = conn.getOutputStream()) {
                os.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            // Answers of 400 and above carry their body on the error stream, which may be null,
            // hence the check below.
            InputStream stream = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            if (stream != null) {
                try (InputStream in = stream) {
                    byte[] chunk = new byte[8192];
                    for (int n; (n = in.read(chunk)) != -1; ) buffer.write(chunk, 0, n);
                }
            }
            String text = buffer.toString("UTF-8");
            // Any code outside 200–299 fails, including a 3xx whose body was read from the input
            // stream.
            if (code < 200 || code >= 300) {
                String reason = text;
                try {
                    // A JSON error body with a message field supplies the reason, e.g. 404 with
                    // {"message":"no route"} gives "HTTP 404: no route"; a body that is not JSON
                    // is used whole.
                    reason = new JSONObject(text).optString("message", text);
                } catch (Exception ignored) {
                }
                throw new HttpStatusException(code, "HTTP " + code + ": " + reason);
            }
            // A 2xx answer with no body yields an empty object rather than a parse failure.
            return text.isEmpty() ? new JSONObject() : new JSONObject(text);
        } finally {
            conn.disconnect();
        }
    }

    /** Cancels what is still in flight; an own pool is shut down. */
    public void close() {
        // Iterates a copy so the set can change while the requests are cancelled.
        for (PendingRequest request : new ArrayList<>(inFlight)) request.cancel();
        if (ownExecutor) executor.shutdownNow();
    }
}
