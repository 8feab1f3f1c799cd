package android.device;

/**
 * Two strings as one (a string join that the build moved into this package).
 */
public final class StringConcat {

    public static String concat(String first, String second) {
        return first + second;
    }
}
