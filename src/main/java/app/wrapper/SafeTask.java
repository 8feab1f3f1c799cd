package app.wrapper;

import task.BleTask;
import task.CardReader;
import task.TaskContext;

/**
 * A task wrapper with hooks for setup and teardown.
 */
public class SafeTask extends TaskWrapper {

  public SafeTask(BleTask target) {
    super(target);
  }

  public void setUp() throws Exception {}
  public void tearDown() throws Exception {}

  @Override
  public void execute(final TaskContext context) {
    context.runGuarded(this, new CardReader() {
      @Override
      public void run() throws Exception {
        // If setUp or the wrapped task throws, tearDown is skipped and the exception leaves run.
        setUp();
        runWrapped(context);
        tearDown();
      }
    });
  }
}
