// Stand-in for ZBar's net.sourceforge.zbar.Config (the Java side of the native libzbar): the
// decoder setting numbers.
package net.sourceforge.zbar;

public final class Config {
    public static final int ENABLE = 0;
    public static final int ADD_CHECK = 1;
    public static final int EMIT_CHECK = 2;
    public static final int ASCII = 3;
    public static final int MIN_LEN = 0x20;
    public static final int MAX_LEN = 0x21;
    public static final int X_DENSITY = 0x100;
    public static final int Y_DENSITY = 0x101;

    private Config() {
    }
}
