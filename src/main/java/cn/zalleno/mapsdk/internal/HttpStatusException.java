package cn.zalleno.mapsdk.internal;

import java.io.IOException;

/** A non-2xx answer the backend gave on purpose; statusCode tells which. */
public final class HttpStatusException extends IOException {
    public final int statusCode;

    public HttpStatusException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }
}
