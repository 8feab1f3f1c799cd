/*
 * A Hamcrest matcher that tests a throwable by running a wrapped matcher on its getCause() rather
 * than on the throwable itself. The describeTo and mismatch text put "exception with cause " or
 * "cause " in front of the inner matcher's own text. causeOf builds an instance.
 */
package matcher.throwable;

import org.hamcrest.Description;
import org.hamcrest.Factory;
import org.hamcrest.Matcher;
import org.hamcrest.TypeSafeMatcher;

public class CauseMatcher<T extends  Throwable> extends TypeSafeMatcher<T> {
    public final Matcher<? extends Throwable> matcher;

    public CauseMatcher(Matcher<? extends  Throwable> matcher) {
        this.matcher = matcher;
    }

    @Factory()
    public static <T extends  Throwable> Matcher<T> causeOf(Matcher<? extends Throwable> matcher) {
        return new CauseMatcher<T>(matcher);
    }

    @Override
    public void describeTo(Description description) {
        description.appendText("exception with cause ").appendDescriptionOf(this.matcher);
    }


    @Override
    public void describeMismatchSafely(T item, Description mismatchDescription) {
        mismatchDescription.appendText("cause ");
        // getCause() returns null when there is no cause, so the inner matcher then receives null.
        this.matcher.describeMismatch(item.getCause(), mismatchDescription);
    }

    @Override
    public boolean matchesSafely(T exception) {
        return this.matcher.matches(exception.getCause());
    }
}
