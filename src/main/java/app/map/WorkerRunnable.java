package app.map;

import android.os.Process;

/**
 * Runs map work at a priority chosen by type: 0 prepare, 1 viewport cache, 2 viewport merge and
 * 3 offline map run in the background, cache and merge one step lower than the others.
 */
public final class WorkerRunnable implements Runnable {
    public final Runnable runnable;
    public final int type;

    public WorkerRunnable(Runnable runnable, int type) {
        this.runnable = runnable;
        this.type = type;
    }

    @Override
    public void run() {
        Process.setThreadPriority(type == 1 || type == 2 ? Process.THREAD_PRIORITY_LOWEST : Process.THREAD_PRIORITY_BACKGROUND);
        runnable.run();
    }
}
