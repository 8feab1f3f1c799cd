package app.wrapper;

import task.BleTask;
import task.TaskContext;

/**
 * Executes a task repeatedly.
 */
public class RepeatTask extends TaskWrapper {

  public int repeatCount;

  public RepeatTask(BleTask target, int times) {
    super(target);

    if (times < 0) {
      throw new IllegalArgumentException("Repetition count must be >= 0");
    }

    repeatCount = times;
  }

  @Override
  public int size() {
    // For example, 3 per run times 4 repeats gives 12. Zero repeats gives 0.
    return wrapped.size() * repeatCount;
  }

  @Override
  public void execute(TaskContext context) {
    // Cancellation is checked only between runs, not during one.
    for (int i = 0; i < repeatCount && !context.isCancelled(); i++) {
      runWrapped(context);
    }
  }

  @Override
  public String toString() {
    return wrapped.toString() + "(repeated)";
  }
}
