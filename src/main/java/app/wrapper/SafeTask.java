/*
 * Runs the wrapped test inside TestResult.runProtected, bracketed by setUp and tearDown hooks that
 * do nothing here and can be overridden.
 */
package app.wrapper;

import junit.framework.Protectable;
import junit.framework.Test;
import junit.framework.TestResult;

/**
 * A task wrapper with hooks for setup and teardown.
 */
public class SafeTask extends TaskWrapper {

  public SafeTask(Test target) {
    super(target);
  }

  public void setUp() throws Exception {}
  public void tearDown() throws Exception {}

  @Override
  public void run(final TestResult context) {
    // If setUp throws, neither the wrapped test nor tearDown runs; runProtected records the
    // exception on context as a failure or an error.
    context.runProtected(this, new Protectable() {
      @Override
      public void protect() throws Exception {
        setUp();
        runWrapped(context);
        tearDown();
      }
    });
  }
}
