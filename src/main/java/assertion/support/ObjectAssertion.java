/*
 * Checks a result with plain JUnit equality and no message.
 */
package assertion.support;

import org.junit.Assert;

public class ObjectAssertion extends ResultListener {

  public ObjectAssertion() {
    super(0);
  }

  @Override
  public void compare(Object expectedObject, Object actualObject) {
    // Uses equals on the expected value, and two nulls count as equal.
    Assert.assertEquals(null, expectedObject, actualObject);
  }

  /**
   * The int argument is ignored, so this behaves the same as the no-argument constructor.
   */
  public ObjectAssertion(int i) {
    super(0);
  }
}
