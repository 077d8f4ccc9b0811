package app.common;

/** Log verbosity shared by the navigation classes (android.util.Log levels). */
public final class LogConfig {
    public static int level = android.util.Log.INFO;

    private LogConfig() {
    }
}
