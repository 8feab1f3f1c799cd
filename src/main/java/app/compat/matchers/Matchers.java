package app.compat.matchers;

import v40.k_2;

import w40.c_2;
import w40.e_2;
import w40.h_2;
import w40.o_2;

/**
 * Static shortcuts to the matcher factories.
 */
public class Matchers {

    /**
     * allOf and anyOf here take a single matcher and wrap it.
     */
    @Deprecated
    public static <T> c_2.a_2<T> allOf(k_2<? super T> matcher) {
        return new c_2.a_2<>(matcher);
    }

    @Deprecated
    public static k_2<String> stringContains(String expectedItem) {
        return new o_2(expectedItem, 0);
    }

    @Deprecated
    public static <T> c_2.b_2<T> anyOf(k_2<? super T> matcher1) {
        return new c_2.b_2<>(matcher1);
    }

    @Deprecated
    public static <T> k_2<Iterable<T>> everyItem(k_2<T> matcher) {
        return new e_2<>(matcher);
    }

    @Deprecated
    public static <T> k_2<Iterable<? super T>> hasItemOf(T item) {
        return w40.h_2.f(item);
    }

    @Deprecated
    public static <T> k_2<Iterable<? super T>> hasItemMatching(k_2<? super T> matcher) {
        return new h_2<>(matcher);
    }

    @Deprecated
    public static <T> k_2<Iterable<T>> containsItems(T... items) {
        return w40.h_2.h(items);
    }

    @Deprecated
    public static <T> k_2<Iterable<T>> containsMatchers(k_2<? super T>... matchers) {
        return h_2.i(matchers);
    }

    /**
     * matchesException and matchesThrowable build the same l50.a_2 wrapper and differ only in the
     * type bound.
     */
    public static <T extends Exception> k_2<T> matchesException(k_2<T> matcher) {
        return new l50.a_2<>(matcher);
    }

    public static <T extends Throwable> k_2<T> matchesThrowable(k_2<T> matcher) {
        return new l50.a_2<>(matcher);
    }
}
