/*
 * Runs submitted Runnables on a thread pool; execute only forwards to the pool, whose threads get
 * sequential names from the nested factory.
 */
package app.executor2;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

// A simple worker executor backed by a thread pool
public class WorkerExecutor implements Executor {
    public final ThreadPoolExecutor pool;

    public WorkerExecutor() {
        // Three core threads, maximum five, ten-second keep-alive; because the LinkedBlockingQueue
        // is unbounded, ThreadPoolExecutor queues tasks once three threads exist instead of adding
        // more.
        this.pool = new ThreadPoolExecutor(
                3,
                5,
                10,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue(),
                new NamedThreadFactory()
        );
    }

    @Override
    public void execute(Runnable runnable) {
        this.pool.execute(runnable);
    }

    public static class NamedThreadFactory implements ThreadFactory {
        public int threadNumber;

        public NamedThreadFactory() {
            this.threadNumber = 0;
        }

        @Override
        public synchronized Thread newThread(Runnable runnable) {
            // Yields android_0, android_1 and so on; synchronized keeps the numbers unique across
            // threads.
            return new Thread(runnable, "android_" + this.threadNumber++);
        }
    }
}
