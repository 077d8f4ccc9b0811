package app.navigation2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The background thread for navigation file work and map-service requests. */
public final class BackgroundIo {
    public static final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "NavigationIo");
        t.setDaemon(true);
        return t;
    });

    private BackgroundIo() {
    }
}
