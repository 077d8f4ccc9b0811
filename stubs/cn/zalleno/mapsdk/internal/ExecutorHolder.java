// Stand-in for OkHttp's TaskRunner.RealBackend: the thread pool the task runner hands its loop to.
package cn.zalleno.mapsdk.internal;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ExecutorHolder {
    public final ThreadPoolExecutor executor;

    public ExecutorHolder(ThreadFactory threadFactory) {
        executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<>(),
                threadFactory);
    }
}
