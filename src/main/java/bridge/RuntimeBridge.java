package bridge;

import cn.zalleno.mapsdk.internal.SdkRuntime;

/** What the guidance engine takes from the SDK runtime: its clock. */
public final class RuntimeBridge {
    public final SdkRuntime runtime;

    public RuntimeBridge(SdkRuntime runtime) {
        this.runtime = runtime;
    }

    public long wallClockMillis() {
        return System.currentTimeMillis();
    }
}
