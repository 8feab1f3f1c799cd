/*
 * Builds an assertion error for nested arrays that records the path of indices where the arrays
 * first differ, and puts the cause's message after that path.
 */
package assertion.support;

import java.util.ArrayList;
import java.util.List;

public class ArrayMismatchError extends AssertionError {
  public static final long serialVersionUID = 1L;

  public final List<Integer> indices = new ArrayList<Integer>();
  public final String message;
  
  public ArrayMismatchError(String message, AssertionError cause, int index) {
    this.message = message;
    this.initCause(cause);
    addIndex(index);
  }

  /**
   * Inserts at the front, so indices added as the error travels outward come first. For example, a
   * constructor with index 2 followed by addIndex(1) prints "[1][2]".
   */
  public void addIndex(int index) {
    indices.add(0, Integer.valueOf(index));
  }
  
  @Override
  public String getMessage() {
    StringBuilder result = new StringBuilder();
    if (message != null)
      result.append(message);
    // The message is appended with no separator, so any spacing has to be part of the prefix.
    result.append("arrays first differed at element ");
    for (int index : indices) {
      result.append("[");
      result.append(index);
      result.append("]");
    }
    result.append("; ");
    result.append(getCause().getMessage());
    return result.toString();
  }
  
  @Override
  public String toString() {
    return getMessage();
  }
}
