// Stand-in for OkHttp's okhttp3.internal.concurrent.Task.
package app.concurrent;

/**
 * Runs a plain Runnable, with no rescheduling delay unlike OkHttp's runOnce().
 */
public class ScheduledTask {
    public final String name;
    public final Runnable body;
    public TaskLane lane;

    public ScheduledTask(String name, Runnable body) {
        this.name = name;
        this.body = body;
    }
}
