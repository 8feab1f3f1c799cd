/*
 * Reports a value that failed a Hamcrest matcher, building its message from a prefix, the actual
 * value and the matcher's description.
 */
package assertion.support;

import org.hamcrest.Description;
import org.hamcrest.Matcher;
import org.hamcrest.SelfDescribing;
import org.hamcrest.StringDescription;

public class ValueMismatchException extends RuntimeException implements SelfDescribing {
  public static final long serialVersionUID = 2L;
  
  public final String prefix;
  public final Object actual;
  public final Matcher<?> expected;
  public final boolean includeValues;

  @Deprecated
  public ValueMismatchException(String prefix) {
    // Prefix-only constructors turn off value output, so the message is just the prefix.
    this(prefix, false, null, null);
  }

  @Deprecated
  public ValueMismatchException(String prefix, Throwable cause) {
    this(prefix, false, null, null);
    // actual is null in this chain, so the constructor below has not set a cause yet, and
    // initCause here does not clash with it.
    initCause(cause);
  }
  
  @Deprecated
  public ValueMismatchException(Object actual, Matcher<?> expected) {
    // With no prefix, the message starts directly at "got: ".
    this(null, true, actual, expected);
  }

  @Deprecated
  public ValueMismatchException(String prefix, Object actual, Matcher<?> expected) {
    this(prefix, true, actual, expected);
  }

  @Deprecated
  public ValueMismatchException(String prefix, boolean verbose, Object actual, Matcher<?> expected) {
    this.prefix = prefix;
    this.actual = actual;
    this.expected = expected;
    this.includeValues = verbose;
    // A Throwable passed as the actual value also becomes the cause, so its stack trace stays
    // attached.
    if (actual instanceof Throwable) {
      initCause((Throwable) actual);
    }
  }

  @Override
  public void describeTo(Description description) {
    if (prefix != null)
      description.appendText(prefix);
    if (includeValues) {
      if (prefix != null)
        description.appendText(": ");
      description.appendText("got: ");
      description.appendValue(actual);
      if (expected != null) {
        description.appendText(", expected: ");
        description.appendDescriptionOf(expected);
      }
    }
  }

  @Override
  public String getMessage() {
    // Built again through describeTo on every call, so the message always reflects the current
    // fields.
    return StringDescription.asString(this);
  }
}
