// Stand-in for OkHttp's okhttp3.internal.concurrent.TaskRunner (DispatchRunnable case 1 is its
// worker loop): hands out queued tasks in order and runs them.
package app.concurrent;

import cn.zalleno.mapsdk.internal.ExecutorHolder;

import java.util.ArrayDeque;
import java.util.logging.Logger;

public class TaskScheduler {
    public static final Logger logger = Logger.getLogger(TaskScheduler.class.getName());
    public final ExecutorHolder backend;
    public final ArrayDeque<ScheduledTask> ready = new ArrayDeque<>();

    public TaskScheduler(ExecutorHolder backend) {
        this.backend = backend;
    }

    /** Called with this scheduler locked; null when nothing is ready. */
    public ScheduledTask awaitNextTask() {
        return ready.pollFirst();
    }

    public static void runTask(TaskScheduler scheduler, ScheduledTask task) {
        Thread thread = Thread.currentThread();
        String name = thread.getName();
        thread.setName(task.name);
        try {
            task.body.run();
        } finally {
            thread.setName(name);
        }
    }
}
