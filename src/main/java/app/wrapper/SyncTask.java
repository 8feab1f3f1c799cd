package app.wrapper;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestResult;
import junit.framework.TestSuite;

/**
 * A group of tasks executed in parallel.
 */
public class SyncTask extends TestSuite {

  /**
   * Counted only inside synchronized methods; it is reset to 0 at the start of each execute.
   */
  public volatile int completedCount;

  private volatile int startedCount;

  public SyncTask() {}

  public SyncTask(String title) {
    super(title);
  }

  public SyncTask(Class<? extends TestCase> handler) {
    super(handler);
  }

  public SyncTask(Class<? extends TestCase> handler, String title) {
    super(handler, title);
  }

  @Override
  public void runTest(final Test task, final TestResult context) {
    // Each child runs on its own thread. The finally block counts it even if it throws; otherwise
    // awaitDone would never reach the started count.
    Thread background = new Thread() {
      @Override
      public void run() {
        try {
          task.run(context);
        } finally {
          markDone();
        }
      }
    };

    startedCount++;
    background.start();
  }

  @Override
  public void run(TestResult context) {
    // Reset before starting children, since their threads may finish before awaitDone begins.
    completedCount = 0;
    startedCount = 0;

    super.run(context);

    awaitDone();
  }

  public synchronized void markDone() {
    completedCount++;
    notifyAll();
  }

  public synchronized void awaitDone() {
    // The loop rechecks the count after every wakeup, including spurious ones.
    while (completedCount < startedCount) {
      try {
        wait();
      } catch (InterruptedException e) {
        // An interrupt stops the wait early, leaving the remaining children still running.
        Thread.currentThread().interrupt();
        return;
      }
    }
  }
}
