package sdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import app.math.LocationListener;

/** Hands the navigation page's error reports (result data KEY_TAG, KEY_MESSAGE) to the host's listener. */
public final class ErrorReceiver extends ResultReceiver {
    public static final String KEY_TAG = "tag";
    public static final String KEY_MESSAGE = "message";
    public final LocationListener listener;

    public ErrorReceiver(Handler handler, LocationListener listener) {
        super(handler);
        this.listener = listener;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        listener.logStatus(resultData.getString(KEY_TAG), resultData.getString(KEY_MESSAGE));
    }
}
