/*
 * A Hamcrest matcher that tests a throwable by running a wrapped string matcher on getMessage();
 * the describeTo and mismatch text put "exception with message " or "message " in front of the
 * inner matcher's text.
 */
package matcher.throwable;

import org.hamcrest.Description;
import org.hamcrest.Factory;
import org.hamcrest.Matcher;
import org.hamcrest.TypeSafeMatcher;

public class MessageMatcher<T extends Throwable> extends TypeSafeMatcher<T> {

    public final Matcher<String> matcher;

    public MessageMatcher(Matcher<String> matcher) {
        this.matcher = matcher;
    }

    @Factory
    public static <T extends Throwable> Matcher<T> messageOf(Matcher<String> matcher) {
        return new MessageMatcher<T>(matcher);
    }

    @Override
    public void describeTo(Description description) {
        description.appendText("exception with message ").appendDescriptionOf(this.matcher);
    }

    @Override
    public void describeMismatchSafely(T item, Description mismatchDescription) {
        mismatchDescription.appendText("message ");
        // getMessage() can be null, and in that case the inner matcher is given null.
        this.matcher.describeMismatch(item.getMessage(), mismatchDescription);
    }

    @Override
    public boolean matchesSafely(T exception) {
        return this.matcher.matches(exception.getMessage());
    }
}
