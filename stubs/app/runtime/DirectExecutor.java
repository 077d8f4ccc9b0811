// Stand-in for AndroidX ProfileInstaller's direct executor (Runnable::run): runs on the caller's thread.
package app.runtime;

import java.util.concurrent.Executor;

final class DirectExecutor implements Executor {
    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
