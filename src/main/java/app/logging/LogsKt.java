/*
 * Sends info and debug arguments to every logger in LoggerRegistry.loggers, giving each logger a
 * fresh copy of the array so changes one logger makes to it never reach the next.
 */
package app.logging;

import java.util.Arrays;

/** 把日志参数分发给已登记的记录器。 */
public final class LogsKt {
  public static void logInfo(final Object... args) {
    for (LoggerRegistry.Logger logger : LoggerRegistry.loggers) {
      Object[] result = Arrays.copyOf(args, args.length);
      logger.logInfo(result);
    }
  }

  public static void logDebug(final Object... args) {
      for (LoggerRegistry.Logger logger : LoggerRegistry.loggers) {
          Object[] result = Arrays.copyOf(args, args.length);
          logger.logDebug(result);
      }
    }
}
