package text;

/**
 * prefix, number and suffix as one string: ("%0", 4, "d") gives "%04d".
 */
public class StrIntConcat {

    public static String concat(String prefix, int value, String suffix) {
        return prefix + value + suffix;
    }
}
