/*
 * Creates named threads for the navigation SDK's background work. The integer type fixed at
 * construction picks each thread's name, whether it is a daemon, and whether the task is wrapped
 * in a WorkerRunnable. Instances can be used anywhere a ThreadFactory is accepted, such as an
 * executor.
 */
package app.math;

import app.map.WorkerRunnable;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
    public final int threadType;

    public NamedThreadFactory(int threadType) {
        this.threadType = threadType;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        // Types 1, 8, 9 and 10 give daemon threads, which do not keep the JVM alive; every other
        // type gives a non-daemon thread.
        switch (threadType) {
            case 0:
                return new Thread(runnable, "TarvikDeliveryRouteView");
            case 1:
                Thread thread2 = new Thread(runnable, "tarvik-location-observers");
                thread2.setDaemon(true);
                return thread2;
            case 2:
                // Types 2, 11, 12 and the default wrap the task in WorkerRunnable with modes 0, 2,
                // 3 and 1 respectively; the other types run the task unwrapped.
                return new Thread(new WorkerRunnable(runnable, 0), "TarvikMapPrepare");
            case 3:
                return new Thread(runnable, "TarvikVoice-plan");
            case 4:
                return new Thread(runnable, "TarvikVoice-audio");
            case 5:
                return new Thread(runnable, "TarvikVoice-release");
            case 6:
                return new Thread(runnable, "TarvikNavi-planner");
            case 7:
                return new Thread(runnable, "TarvikNavi-road-index");
            case 8:
                Thread thread3 = new Thread(runnable, "navigation-corridor-preparation");
                thread3.setDaemon(true);
                return thread3;
            case 9:
                Thread thread4 = new Thread(runnable, "navigation-graph-preparation");
                thread4.setDaemon(true);
                return thread4;
            case 10:
                Thread thread5 = new Thread(runnable, "location-diagnostics");
                thread5.setDaemon(true);
                return thread5;
            case 11:
                return new Thread(new WorkerRunnable(runnable, 2), "TarvikViewportMerge");
            case 12:
                return new Thread(new WorkerRunnable(runnable, 3), "TarvikOfflineMap");
            // Any type outside 0 to 12, negatives included, falls through to this viewport-cache
            // thread.
            default:
                return new Thread(new WorkerRunnable(runnable, 1), "TarvikViewportCache");
        }
    }
}
