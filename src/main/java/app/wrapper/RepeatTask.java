/*
 * Wraps one JUnit test and runs it repeatCount times against the same TestResult. The loop ends
 * early once the result asks to stop.
 */
package app.wrapper;

import junit.framework.Test;
import junit.framework.TestResult;

/**
 * Executes a task repeatedly.
 */
public class RepeatTask extends TaskWrapper {

  public int repeatCount;

  public RepeatTask(Test target, int times) {
    super(target);

    if (times < 0) {
      throw new IllegalArgumentException("Repetition count must be >= 0");
    }

    repeatCount = times;
  }

  @Override
  public int countTestCases() {
    // With 3 wrapped cases and repeatCount 2 this reports 6; a count of 0 reports 0, and run then
    // does nothing.
    return wrapped.countTestCases() * repeatCount;
  }

  @Override
  public void run(TestResult context) {
    for (int i = 0; i < repeatCount && !context.shouldStop(); i++) {
      runWrapped(context);
    }
  }

  @Override
  public String toString() {
    return wrapped.toString() + "(repeated)";
  }
}
