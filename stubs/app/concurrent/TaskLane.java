// Stand-in for OkHttp's okhttp3.internal.concurrent.TaskQueue.
package app.concurrent;

/**
 * Holds no task list itself, unlike OkHttp's TaskQueue.
 */
public class TaskLane {
    public final TaskScheduler scheduler;
    public final String name;

    public TaskLane(TaskScheduler scheduler, String name) {
        this.scheduler = scheduler;
        this.name = name;
    }
}
