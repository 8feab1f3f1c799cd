package android.device;

/**
 * Two strings as one (a string join that the build moved into this package).
 */
public final class a_2 {

    public static String a(String first, String second) {
        return first + second;
    }
}
