package app.math;

import android.location.Location;

import app.callback.AppCallback;

import java.util.function.Consumer;

import sdk.MapSdk;

/**
 * Mode 0 (the only one used) forwards each location of a subscription to the callback while the client
 * still holds its tracking handle.
 */
public final class SdkTask implements Consumer<Location> {
    private final MapSdk target;
    private final AppCallback arg;

    public SdkTask(MapSdk target, int mode, AppCallback arg) {
        this.target = target;
        this.arg = arg;
    }

    @Override
    public void accept(Location location) {
        if (target.trackingClient != null) {
            arg.onLocation(location);
        }
    }
}
