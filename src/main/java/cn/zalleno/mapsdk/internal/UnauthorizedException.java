package cn.zalleno.mapsdk.internal;

import java.io.IOException;

/** HTTP 401: the stored credentials were dropped and the user has to sign in again. */
public final class UnauthorizedException extends IOException {
    public UnauthorizedException() {
        super("HTTP 401");
    }
}
