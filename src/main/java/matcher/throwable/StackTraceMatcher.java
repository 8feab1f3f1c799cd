/*
 * Passes matching and describeTo straight to the wrapped matcher, but on a mismatch it also
 * appends the throwable's full printed stack trace, so a failing assertion shows where the
 * exception came from. The two factories build the same matcher and differ only in the type bound:
 * Exception for one, Throwable for the other.
 */
package matcher.throwable;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.hamcrest.Description;
import org.hamcrest.Factory;
import org.hamcrest.Matcher;
import org.hamcrest.TypeSafeMatcher;

public class   StackTraceMatcher<T extends Throwable> extends TypeSafeMatcher<T> {

    public final Matcher<T> matcher;

    public StackTraceMatcher(Matcher<T> matcher) {
        this.matcher = matcher;
    }

    @Factory
    public static <T extends Exception> Matcher<T> stackTraceOf(Matcher<T> matcher) {
        return new StackTraceMatcher<T>(matcher);
    }

    @Factory
    public static <T extends Throwable> Matcher<T> stackTraceOfThrowable(Matcher<T> matcher) {
        return new StackTraceMatcher<T>(matcher);
    }

    @Override
    public void describeTo(Description description) {
        this.matcher.describeTo(description);
    }

    @Override
    public void describeMismatchSafely(T item, Description mismatchDescription) {
        this.matcher.describeMismatch(item, mismatchDescription);
        // The newline starts the trace on its own line, after the inner matcher's mismatch text.
        mismatchDescription.appendText("\nStacktrace was: ");
        mismatchDescription.appendText(stackTraceToString(item));
    }

    @Override
    public boolean matchesSafely(T exception) {
        return this.matcher.matches(exception);
    }

    /**
     * printStackTrace writes to the PrintWriter, which fills the StringWriter; the result includes
     * any "Caused by" sections in the chain.
     */
    public final String stackTraceToString(Throwable exception) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter  printWriter = new PrintWriter(stringWriter);
        exception.printStackTrace(printWriter);
        return stringWriter.toString();
    }


}
