// Stand-in for the USDK (com.usdk.apiservice) DES mode: direction (0 encrypt, 1 decrypt) and chaining (0 ECB, 1 CBC).
package com.usdk.apiservice.aidl.pinpad;

public class DESMode {
    public final byte direction;
    public final byte chaining;

    public DESMode(byte direction, byte chaining) {
        this.direction = direction;
        this.chaining = chaining;
    }
}
