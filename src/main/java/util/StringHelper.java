package util;

/**
 * Helper methods for strings.
 */
public class StringHelper {

    /**
     * True for null or zero length; whitespace-only strings count as non-empty.
     */
    public static boolean isNullOrEmpty(String str){
        return str==null || str.isEmpty();
    }
 }
