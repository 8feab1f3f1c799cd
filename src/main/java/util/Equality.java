package util;

import java.util.Objects;

/**
 * Null-safe equality.
 */
public class Equality {

    public static boolean areEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
