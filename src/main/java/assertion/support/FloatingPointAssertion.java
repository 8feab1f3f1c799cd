/*
 * Compares floating-point results within a tolerance, using the JUnit assertEquals overload that
 * matches the boxed type.
 */
package assertion.support;

import org.junit.Assert;

public class FloatingPointAssertion extends ResultListener {
  /**
   * Holds a Double or a Float depending on which constructor ran. compare casts it to the same box
   * type as the expected value, so the delta has to match the values' type.
   */
  public Object delta;

  public FloatingPointAssertion(double delta) {
    super(0);
    this.delta = delta;
  }

  public FloatingPointAssertion(float delta) {
    super(0);
    this.delta = delta;
  }
  
  @Override
  public void compare(Object expectedObject, Object actualObject) {
    if (expectedObject instanceof Double) {
      // Passes when the two values differ by no more than delta, so 1.0 against 1.005 with delta
      // 0.01 passes.
      Assert.assertEquals(null, (Double)expectedObject, (Double)actualObject, (Double)delta);
    }
    else {
      Assert.assertEquals(null, (Float)expectedObject, (Float)actualObject, (Float)delta);
    }
  }
}
