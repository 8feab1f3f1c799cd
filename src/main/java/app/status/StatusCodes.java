/*
 * Integer status codes held in the nested Codes class. Each name repeats the constant's hex
 * digits, so CODE_1010 is 0x1010, decimal 4112, not 1010. Refer to them as
 * StatusCodes.Codes.CODE_xxxx.
 */
package app.status;

public final class StatusCodes {
    public final class Codes {
        public final static int CODE_0000 = 0x0000;
        public final static int CODE_1001 = 0x1001;
        public final static int CODE_1002 = 0x1002;
        public final static int CODE_1003 = 0x1003;
        public final static int CODE_1004 = 0x1004;
        public final static int CODE_1005 = 0x1005;
        public final static int CODE_1006 = 0x1006;
        public final static int CODE_1007 = 0x1007;
        public final static int CODE_1008 = 0x1008;
        public final static int CODE_1009 = 0x1009;
        public final static int CODE_1010 = 0x1010;
        public final static int CODE_1011 = 0x1011;
        public final static int CODE_1012 = 0x1012;
        public final static int CODE_1013 = 0x1013;
    }
}
