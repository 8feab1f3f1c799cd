// Stand-in for the USDK (com.usdk.apiservice) out-parameter holding an int.
package com.usdk.apiservice.aidl.data;

public class IntValue {
    private int data;

    public int getData() {
        return data;
    }

    public void setData(int data) {
        this.data = data;
    }
}
