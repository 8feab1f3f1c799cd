/*
 * Runs submitted tasks on one shared thread pool.
 */
package app.util;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {

    /**
     * One core thread. Tasks queue up to 10, and extra threads up to 10 start only once the queue
     * is full. Idle extra threads end after 60 seconds, and further tasks are rejected with
     * RejectedExecutionException.
     */
    public static ExecutorService executor = new ThreadPoolExecutor(1, 10, 60, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(10), new ThreadFactory() {
        public int threadNumber = 0;

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r);
            t.setName("ThreadPool-" + threadNumber);
            return t;
        }
    });


    public static void execute(Runnable task) {
        executor.execute(task);
    }
}
