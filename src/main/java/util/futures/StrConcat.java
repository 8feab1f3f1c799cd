package util.futures;

/**
 * Three strings as one, in order: ("12", ".", "50") gives "12.50".
 */
public final class StrConcat {

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }
}
