package util;

/**
 * Total length of a device command: three data parts and the fixed header.
 */
public class LengthCalc {

    public static int computeLength(int len1, int len2, int len3, int header) {
        return len1 + len2 + len3 + header;
    }
}
