/*
 * Holds a process-wide flag that SDK entry points check. checkInitialized throws
 * IllegalStateException while the flag is false.
 */
package cn.zalleno.mapsdk.internal;

/** Whether the application has created the MapSdk. */
public final class SdkState {
    public static volatile boolean initialized;

    private SdkState() {
    }

    public static void checkInitialized() {
        if (!initialized) {
            throw new IllegalStateException("SDK_NOT_INITIALIZED: 请先在 Application.onCreate 中创建 MapSdk");
        }
    }
}
