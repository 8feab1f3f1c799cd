/*
 * Returns length bytes from a fresh SecureRandom; generate is an alias for generateRandomBytes.
 */
package util;

import java.security.SecureRandom;

public class RandomBytes {

    public static byte[] generateRandomBytes(int length) {

        SecureRandom random = new SecureRandom();
        // A negative length throws NegativeArraySizeException, and zero returns an empty array.
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);

        return bytes;
    }

    public static byte[] generate(int length) {
        return generateRandomBytes(length);
    }
}
