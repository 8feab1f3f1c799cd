// Stand-in for the licensed barcode decoder SDK's com.imagealgorithmlab.barcode.SymbologyData: one decoded code
// (its bytes). The unlicensed stand-in engine never decodes, so nothing hands these out here.
package com.imagealgorithmlab.barcode;

public class SymbologyData {
    private final byte[] bytes;

    public SymbologyData(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public int getByteCount() {
        return bytes == null ? 0 : bytes.length;
    }
}
