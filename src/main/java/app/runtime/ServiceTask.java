/*
 * Runs one of three jobs chosen by kind: handing an AssetLoader result to its listener, retrying a
 * TrackingSession, or uploading a navigation track for NavigationForegroundService. The
 * three-argument constructor always builds the upload kind and carries the service start id in
 * code. The four-argument constructor takes the kind explicitly, and AssetLoader.dispatch uses it
 * with kind 0. The upload branch reports its outcome by posting a NavigationResultTask to the
 * service's handler.
 */
package app.runtime;

import android.content.Context;

import cn.zalleno.mapsdk.internal.TrackingSession;
import cn.zalleno.mapsdk.navi.services.NavigationForegroundService;

import app.navigation2.NavigationResultTask;
import app.navigation2.TrackRequest;

import java.io.Serializable;

import listener.DefaultListener;
import common.ManifestMetadata;
import transport.RequestClient;
import upload.TrackUploader;

public final class ServiceTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;
    /**
     * Holds the result code, the session id to match or the service start id, depending on kind.
     */
    public final int code;

    public ServiceTask(NavigationForegroundService navigationForegroundService, TrackRequest request, int startId) {
        this.kind = 2;
        this.target = navigationForegroundService;
        this.payload = request;
        this.code = startId;
    }

    public ServiceTask(Object target, int code, Serializable payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.code = code;
        this.payload = payload;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (kind) {
            case 0:
                ResultListener listener = ((AssetLoader) target).listener;
                listener.onResult(code, (Serializable) payload);
                break;

            case 1:
                TrackingSession trackingSession = (TrackingSession) target;
                if (!trackingSession.released) {
                    if (trackingSession.active) {
                        // A retry carrying an older session id is dropped. A released or inactive
                        // session ignores the retry entirely.
                        if (code != trackingSession.sessionId) return;
                        trackingSession.retry();
                    }
                }
                break;

            default:
                NavigationForegroundService navigationForegroundService = (NavigationForegroundService) target;
                TrackRequest request = (TrackRequest) payload;
                int startId = code;

                RequestClient client = null;
                try {
                    // Interrupt checks before building the client and before uploading let a
                    // caller cancel by interrupting the thread. An early return posts no result
                    // but still runs the finally.
                    if (Thread.currentThread().isInterrupted()) {
                        return;
                    }
                    TrackUploader uploader = new TrackUploader(navigationForegroundService.getApplicationContext(),
                            request.endpoint, request.account, request.options, request.mode, 1);
                    Context applicationContext = navigationForegroundService.getApplicationContext();
                    client = new RequestClient(request.endpoint, request.account,
                            ManifestMetadata.load(applicationContext, request.endpoint, request.account), null);
                    // The client is published on the service while the upload runs and cleared
                    // again in the finally.
                    navigationForegroundService.activeClient = client;
                    client.configure(request.options);
                    if (Thread.currentThread().isInterrupted()) {
                        return;
                    }
                    uploader.bind(client, new DefaultListener());
                    uploader.execute();
                    // Result 0 means success and 1 means any exception. Both are posted to the
                    // service handler rather than handled on this worker thread.
                    navigationForegroundService.handler.post(new NavigationResultTask(navigationForegroundService, startId, 0));
                } catch (Exception e) {
                    navigationForegroundService.handler.post(new NavigationResultTask(navigationForegroundService, startId, 1));
                } finally {
                    if (client != null) {
                        client.close();
                    }
                    // activeClient is cleared only if it still refers to this client, so a client
                    // set by a newer run is left in place.
                    if (navigationForegroundService.activeClient == client) {
                        navigationForegroundService.activeClient = null;
                    }
                }
                break;
        }
    }
}
