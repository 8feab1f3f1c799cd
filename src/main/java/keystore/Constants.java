/*
 * Byte masks for single bits, plus two size values.
 */
package keystore;

public class Constants {

    public static class BitFlags {
        public static final byte BIT_0        = 1;
        public static final byte BIT_1        = 1 << 1;
        public static final byte BIT_2        = 1 << 2;
        public static final byte BIT_3        = 1 << 3;
        public static final byte BIT_4        = 1 << 4;
        public static final byte BIT_5        = 1 << 5;
        public static final byte BIT_6        = 1 << 6;
        /**
         * The cast is needed because 1 << 7 is 128, outside byte range, so it is stored as -128.
         */
        public static final byte HIGH_BIT     = (byte) (1 << 7);

        /**
         * Same values as BIT_6 and BIT_3.
         */
        public static final byte SECOND_BIT_6   = (byte)0x40;
        public static final byte SECOND_BIT_3   = (byte)0x08;
    }

    public static class Sizes {
        /**
         * One less than SIZE_LARGE.
         */
        public static final int SIZE_SMALL      = 8 - 1;        // 7
        public static final int SIZE_LARGE      = 8;
    }
}
