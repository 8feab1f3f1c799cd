package app.wrapper;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestResult;

/**
 * A wrapper for another task.
 */
public class TaskWrapper extends Assert implements Test {

  /**
   * Delegates countTestCases, run and toString to the target. The target is not null-checked, so null
   * fails on first use.
   */
  public Test wrapped;

  public TaskWrapper(Test target) {
    super();
    this.wrapped = target;
  }

  /**
   * Subclasses call this to run the target inside their own control flow.
   */
  public void runWrapped(TestResult context) {
    wrapped.run(context);
  }

  public Test getWrapped() {
    return wrapped;
  }

  @Override
  public int countTestCases() {
    return wrapped.countTestCases();
  }

  @Override
  public void run(TestResult context) {
    runWrapped(context);
  }

  @Override
  public String toString() {
    return wrapped.toString();
  }
}
