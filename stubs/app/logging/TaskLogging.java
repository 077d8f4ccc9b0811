// Stand-in for OkHttp's okhttp3.internal.concurrent.TaskLoggerKt: task log lines and durations.
package app.logging;

import app.concurrent.ScheduledTask;
import app.concurrent.TaskLane;
import app.concurrent.TaskScheduler;

public final class TaskLogging {
    public static void log(ScheduledTask task, TaskLane lane, String message) {
        TaskScheduler.logger.fine(lane.name + " " + message + ": " + task.name);
    }

    /**
     * Truncates, unpadded; OkHttp rounds to nearest and pads to six characters.
     */
    public static String formatDuration(long nanos) {
        if (Math.abs(nanos) < 1_000_000L) {
            return (nanos / 1_000L) + " µs";
        }
        if (Math.abs(nanos) < 1_000_000_000L) {
            return (nanos / 1_000_000L) + " ms";
        }
        return (nanos / 1_000_000_000L) + " s";
    }
}
