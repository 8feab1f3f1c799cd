package app.wrapper;

import task.BleTask;
import task.Task;
import task.TaskContext;

/**
 * A wrapper for another task.
 */
public class TaskWrapper extends Task implements BleTask {

  /**
   * Delegates size, execute and toString to the target. The target is not null-checked, so null
   * fails on first use.
   */
  public BleTask wrapped;

  public TaskWrapper(BleTask target) {
    super(0);
    this.wrapped = target;
  }

  /**
   * Subclasses call this to run the target inside their own control flow.
   */
  public void runWrapped(TaskContext context) {
    wrapped.execute(context);
  }

  public BleTask getWrapped() {
    return wrapped;
  }

  @Override
  public int size() {
    return wrapped.size();
  }

  @Override
  public void execute(TaskContext context) {
    runWrapped(context);
  }

  @Override
  public String toString() {
    return wrapped.toString();
  }
}
