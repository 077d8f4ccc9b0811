/*
 * Holds the process-wide list of Logger sinks; the copy-on-write list lets registration and
 * iteration run on different threads without locking.
 */
package app.logging;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** 已登记的记录器；LogsKt 把每条日志的参数分发给它们。 */
public final class LoggerRegistry {
    public interface Logger {
        void logInfo(Object[] args);

        void logDebug(Object[] args);
    }

    public static final List<Logger> loggers = new CopyOnWriteArrayList<>();

    private LoggerRegistry() {
    }
}
