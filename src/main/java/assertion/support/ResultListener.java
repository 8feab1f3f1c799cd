package assertion.support;

/**
 * Base of the element comparisons (ObjectAssertion, FloatingPointAssertion): checks that one
 * expected element equals one actual element.
 */
public abstract class ResultListener {

  /**
   * The int argument is ignored.
   */
  public ResultListener(int i) {}

  public abstract void compare(Object expectedObject, Object actualObject);
}
