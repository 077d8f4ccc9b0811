package service;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

/** Puts a service in the foreground as a location service (API 29+). */
public final class ForegroundStarter {
    private ForegroundStarter() {
    }

    public static void startLocationForeground(Service service, Notification notification) {
        service.startForeground(4821, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
    }
}
