/*
 * Static factories that build Hamcrest core matchers and JUnit's stack-trace-printing matcher
 * wrapper. Each call returns a new matcher and keeps no state. Most are marked deprecated; the two
 * throwable wrappers at the end are not.
 */
package app.compat.matchers;

import org.hamcrest.Matcher;

import org.hamcrest.core.CombinableMatcher;
import org.hamcrest.core.Every;
import org.hamcrest.core.IsCollectionContaining;
import org.hamcrest.core.StringContains;

/**
 * Static shortcuts to the matcher factories.
 */
public class Matchers {

    /**
     * Returns only the first half of a combination: the result matches nothing until and(...)
     * supplies the second matcher that must also hold.
     */
    @Deprecated
    public static <T> CombinableMatcher.CombinableBothMatcher<T> allOf(Matcher<? super T> matcher) {
        return new CombinableMatcher.CombinableBothMatcher<>(matcher);
    }

    @Deprecated
    public static Matcher<String> stringContains(String expectedItem) {
        return new StringContains(expectedItem);
    }

    /**
     * Like allOf, this returns a builder; or(...) supplies the alternative matcher.
     */
    @Deprecated
    public static <T> CombinableMatcher.CombinableEitherMatcher<T> anyOf(Matcher<? super T> matcher1) {
        return new CombinableMatcher.CombinableEitherMatcher<>(matcher1);
    }

    @Deprecated
    public static <T> Matcher<Iterable<T>> everyItem(Matcher<T> matcher) {
        return new Every<>(matcher);
    }

    /**
     * Compares items by equality with the given value, whereas hasItemMatching applies a matcher
     * to each item.
     */
    @Deprecated
    public static <T> Matcher<Iterable<? super T>> hasItemOf(T item) {
        return IsCollectionContaining.hasItem(item);
    }

    @Deprecated
    public static <T> Matcher<Iterable<? super T>> hasItemMatching(Matcher<? super T> matcher) {
        return new IsCollectionContaining<>(matcher);
    }

    /**
     * Every listed value must be found somewhere in the iterable; their order does not matter.
     */
    @Deprecated
    public static <T> Matcher<Iterable<T>> containsItems(T... items) {
        return IsCollectionContaining.hasItems(items);
    }

    @Deprecated
    public static <T> Matcher<Iterable<T>> containsMatchers(Matcher<? super T>... matchers) {
        return IsCollectionContaining.hasItems(matchers);
    }

    /**
     * Wraps the matcher so that a failed match also describes the stack trace of the exception
     * being checked.
     */
    public static <T extends Exception> Matcher<T> matchesException(Matcher<T> matcher) {
        return new org.junit.internal.matchers.StacktracePrintingMatcher<>(matcher);
    }

    public static <T extends Throwable> Matcher<T> matchesThrowable(Matcher<T> matcher) {
        return new org.junit.internal.matchers.StacktracePrintingMatcher<>(matcher);
    }
}
