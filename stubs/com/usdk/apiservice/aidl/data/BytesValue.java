// Stand-in for the USDK (com.usdk.apiservice) out-parameter holding a byte array.
package com.usdk.apiservice.aidl.data;

public class BytesValue {
    private byte[] data;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
