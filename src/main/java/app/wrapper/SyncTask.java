package app.wrapper;

import task.BleTask;
import task.KernelCore;
import task.TaskContext;
import task.TaskGroup;

/**
 * A group of tasks executed in parallel.
 */
public class SyncTask extends TaskGroup {

  /**
   * Counted only inside synchronized methods; it is reset to 0 at the start of each execute.
   */
  public volatile int completedCount;

  public SyncTask() {}

  public SyncTask(String title) {
    super(title);
  }

  public SyncTask(Class<? extends KernelCore> handler) {
    super(handler);
  }

  public SyncTask(Class<? extends KernelCore> handler, String title) {
    super(handler, title);
  }

  @Override
  public void executeAsync(final BleTask task, final TaskContext context) {
    // Each child runs on its own thread. The finally block counts it even if it throws; otherwise
    // awaitDone would never reach expectedCount().
    Thread background = new Thread() {
      @Override
      public void run() {
        try {
          task.execute(context);
        } finally {
          markDone();
        }
      }
    };

    background.start();
  }

  @Override
  public void execute(TaskContext context) {
    // Reset before starting children, since their threads may finish before awaitDone begins.
    completedCount = 0;

    super.execute(context);

    awaitDone();
  }

  public synchronized void markDone() {
    completedCount++;
    notifyAll();
  }

  public synchronized void awaitDone() {
    // The loop rechecks the count after every wakeup, including spurious ones.
    while (completedCount < expectedCount()) {
      try {
        wait();
      } catch (InterruptedException e) {
        // An interrupt stops the wait early, leaving the remaining children still running.
        return;
      }
    }
  }
}
