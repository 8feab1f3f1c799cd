// Stand-in for the MoreFun YSDK pin pad key kinds (com.morefun.yapi.device.pinpad, obfuscated a_2): the kind of
// key whose check value is asked for.
package com.morefun.yapi.device.pinpad;

public class a_2 {
    /** A key-encryption key, loaded in the clear. */
    public static final int DES_KEK_KEY = 1;
    /** A master key, loaded under a key-encryption key. */
    public static final int DES_MASTER_KEY = 2;
    /** The MAC working key under a master key. */
    public static final int DES_MAC_KEY = 3;
}
