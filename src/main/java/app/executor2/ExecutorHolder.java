/*
 * Creates one shared WorkerExecutor lazily on the first getInstance call, under the class lock.
 */
package app.executor2;

// A lazy, global executor holder
public class ExecutorHolder {
    public static WorkerExecutor instance;

    public static synchronized WorkerExecutor getInstance() {
        if (instance == null) {
            instance = new WorkerExecutor();
        }
        return instance;
    }
}
