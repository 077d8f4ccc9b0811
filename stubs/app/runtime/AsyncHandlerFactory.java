// Stand-in for AndroidX ProfileInstaller's ProfileInstallerInitializer.Handler28Impl (API 28+ async main handler).
package app.runtime;

import android.os.Handler;
import android.os.Looper;

final class AsyncHandlerFactory {
    private AsyncHandlerFactory() {
    }

    static Handler create(Looper looper) {
        return Handler.createAsync(looper);
    }
}
