package assertion.support;

import asserts.Asserts;

public class ObjectAssertion extends ResultListener {

  public ObjectAssertion() {
    super(0);
  }

  @Override
  public void compare(Object expectedObject, Object actualObject) {
    // The comparison is made with a null message.
    Asserts.assertEquals(null, expectedObject, actualObject);
  }

  /**
   * The int argument is ignored; this behaves like the no-argument constructor.
   */
  public ObjectAssertion(int i) {
    super(0);
  }
}
