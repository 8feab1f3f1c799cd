/*
 * Mutable holder of a type byte plus fixed-size length, key, payload and MAC buffers, allocated
 * with each instance.
 */
package com.dorvovan.libpboc;

public class InnerRupayServiceCommParam {
    public byte type;
    public byte[] lengthBytes = new byte[2];
    public byte[] keyBytes= new byte[5];
    public byte[] payloadBuffer = new byte[96];
    public byte[] macBuffer = new byte[16];

    public InnerRupayServiceCommParam() {
    }
}
