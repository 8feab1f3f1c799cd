package matcher.throwable;

import java.lang.reflect.Method;

import org.hamcrest.BaseMatcher;

import org.junit.internal.MethodSorter;

/** Generic BaseMatcher subclass that can only match objects that are of the same (or subclass)
 * type of the matcher. */
@Deprecated
public abstract class TypedMatcher<T> extends BaseMatcher<T> {


    /**
     * matches uses this runtime type check, so only instances of this type or its subclasses reach
     * matchesTyped.
     */
    public Class<?> matchedType;

    public TypedMatcher(Class<T> matchedType) {
        this.matchedType = matchedType;
    }

    /**
     * Infers the type from the first one-argument matchesTyped found walking up from the concrete
     * class. Throws Error if there is none.
     */
    public TypedMatcher() {
        this.matchedType = findParamType(getClass());
    }

    /** Walks up the class hierarchy looking for a one-argument matchesTyped method. */
    public static Class<?> findParamType(Class<?> c) {
        // Object itself is never scanned.
        while (c != Object.class) {
            for (Method m : MethodSorter.getDeclaredMethods(c)) {
                if (isMatchesSafelyMethod(m))
                    return m.getParameterTypes()[0];
            }
            c = c.getSuperclass();
        }

        throw new Error("Cannot determine correct type for matchesTyped() method.");
    }

    public abstract boolean matchesTyped(T anything);

    public static boolean isMatchesSafelyMethod(Method m) {
        // Synthetic bridge methods are excluded, because their parameter is erased to Object and
        // would accept anything.
        return m.getName().equals("matchesTyped") && m.getParameterTypes().length == 1 && !m.isSynthetic();
    }

    @Override
    public final boolean matches(Object o) {
        // Null and wrong-typed objects fail first, so the unchecked cast cannot throw.
        return o != null && matchedType.isInstance(o) && matchesTyped((T) o);
    }
}
