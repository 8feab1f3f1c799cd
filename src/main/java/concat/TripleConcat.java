package concat;

/**
 * Three strings as one, in order.
 */
public class TripleConcat {

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }
}
