/*
 * Hamcrest matchers for TestFailures: the count matchers compare failureCount() with a fixed
 * number, while the text matchers search the item's toString(), which for TestFailures is the
 * JUnit text report of the run. hasSingleFailureContaining joins both checks.
 */
package app.assertions;

import org.hamcrest.BaseMatcher;
import org.hamcrest.Description;
import org.hamcrest.Matcher;
import org.hamcrest.TypeSafeMatcher;

public class FailureMatchers {

	public static Matcher<TestFailures> hasFailureCount(int expectedCount) {
		return new FailureCountMatcher(expectedCount);
	}

	public static class FailureCountMatcher extends TypeSafeMatcher<TestFailures> {
		public final int expectedCount;

		public FailureCountMatcher(int expectedCount) {
			this.expectedCount = expectedCount;
		}

		@Override
		public boolean matchesSafely(TestFailures testFailures) {
			return testFailures.failureCount() == this.expectedCount;
		}

		@Override
		public void describeTo(Description mismatchDescription) {
			// describeTo supplies the expected side of an assertThat message, e.g. "has 2
			// failures" for hasFailureCount(2).
			mismatchDescription.appendText("has " + expectedCount + " failures");
		}
	}

	public static Matcher<TestFailures> hasFailureContaining(final String text) {
		return new BaseMatcher<TestFailures>() {
			@Override
			public boolean matches(Object item) {
				return item.toString().contains(text);
			}

			@Override
			public void describeTo(Description mismatchDescription) {
				mismatchDescription.appendText("has failure containing " + text);
			}
		};
	}

	public static Matcher<Object> hasSingleFailureContaining(final String text) {
		return new BaseMatcher<Object>() {
			@Override
			public boolean matches(Object item) {
				// The text check runs first; the count check goes through TypeSafeMatcher.matches,
				// which returns false for any item that isn't a TestFailures, so such items never
				// match.
				return item.toString().contains(text) && new FailureCountMatcher(1).matches(item);
			}

			@Override
			public void describeTo(Description mismatchDescription) {
				mismatchDescription.appendText ("has single failure containing " + text);
			}
		};
	}

	public static Matcher<TestFailures> hasNoFailures() {
		return new FailureCountMatcher(0);
	}


}
