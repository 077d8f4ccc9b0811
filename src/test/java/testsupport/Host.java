package testsupport;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test-only host: does what Android does for the app under Robolectric (starts the activities and services the app
 * asks for, answers bindService with the service's binder, stops services that stop themselves; the next start or
 * bind gets a fresh instance).
 */
public final class Host {
    public static final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    public static final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /** Services stopped and destroyed: their next instance, not yet created, whose binder bindService hands out. */
    private static final Map<String, ServiceController<? extends Service>> next = new LinkedHashMap<>();
    private static int startId;
    private static Application owner;

    private Host() {
    }

    public static void reset() {
        services.clear();
        activities.clear();
        next.clear();
        startId = 0;
    }

    /** Each test has its own application: what an earlier test started is forgotten. */
    private static Application app() {
        Application app = RuntimeEnvironment.getApplication();
        if (app != owner) {
            reset();
            owner = app;
        }
        return app;
    }

    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        app();
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        activities.add(controller);
        return controller.get();
    }

    /** The service instance, created (and bindable) on first use. */
    @SuppressWarnings("unchecked")
    public static <T extends Service> T service(Class<T> cls) {
        Application app = app();
        ServiceController<? extends Service> controller = services.get(cls.getName());
        if (controller == null) {
            controller = next.containsKey(cls.getName()) ? next.remove(cls.getName()) : bindable(app, cls);
            services.put(cls.getName(), controller.create());
        }
        return (T) controller.get();
    }

    /** A new instance of the service, its binder registered as bindService's answer. */
    private static ServiceController<? extends Service> bindable(Application app, Class<? extends Service> cls) {
        ServiceController<? extends Service> controller = Robolectric.buildService(cls);
        Intent intent = new Intent(app, cls);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                controller.get().onBind(intent));
        return controller;
    }

    /** Runs the main looper for the given time, then starts what the app asked for; returns the top activity. */
    @SuppressWarnings("unchecked")
    public static Activity pump(long millis) throws ClassNotFoundException {
        Application app = app();
        for (int round = 0; round < 5; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(round == 0 ? millis : 0));
            boolean started = false;
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                service((Class<? extends Service>) Class.forName(intent.getComponent().getClassName()));
                ServiceController<? extends Service> controller = services.get(intent.getComponent().getClassName());
                controller.withIntent(intent).startCommand(0, ++startId);
                started = true;
            }
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                Activity top = top();
                Class<? extends Activity> cls =
                        (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                if (top != null && top.getClass() == cls
                        && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                    activities.get(activities.size() - 1).newIntent(intent);
                } else {
                    launch(cls, intent);
                }
                started = true;
            }
            for (Map.Entry<String, ServiceController<? extends Service>> e : new ArrayList<>(services.entrySet())) {
                if (shadowOf(e.getValue().get()).isStoppedBySelf()
                        && shadowOf(app).getBoundServiceConnections().isEmpty()) {
                    e.getValue().destroy();
                    services.remove(e.getKey());
                    next.put(e.getKey(), bindable(app, e.getValue().get().getClass()));
                }
            }
            for (ActivityController<? extends Activity> a : new ArrayList<>(activities)) {
                if (a.get().isFinishing() && !a.get().isDestroyed()) {
                    a.pause().stop().destroy();
                    activities.remove(a);
                }
            }
            if (!started) {
                break;
            }
        }
        return top();
    }

    public static Activity top() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }
}
