// Stand-in for AppCompat's AppCompatDelegate.SerialExecutor: runs its tasks one after another on the given executor;
// each task is wrapped in DispatchTask case 11, which calls scheduleNext when the task ends.
package compat;

import app.runtime.DispatchTask;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public class SequentialExecutor implements Executor {
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    private final Executor executor;
    private Runnable active;

    public SequentialExecutor(Executor executor) {
        this.executor = executor;
    }

    @Override
    public synchronized void execute(Runnable command) {
        tasks.add(new DispatchTask(this, 11, command));
        if (active == null) {
            scheduleNext();
        }
    }

    public synchronized void scheduleNext() {
        active = tasks.poll();
        if (active != null) {
            executor.execute(active);
        }
    }
}
