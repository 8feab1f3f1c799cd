// Stand-in for the USDK (com.usdk.apiservice) key handle: key set, key system and key slot.
package com.usdk.apiservice.aidl.pinpad;

public class KeyHandle {
    private KAPId kapId;
    private int keySystem;
    private int keyId;

    public KeyHandle() {
    }

    public KeyHandle(KAPId kapId, int keySystem, int keyId) {
        this.kapId = kapId;
        this.keySystem = keySystem;
        this.keyId = keyId;
    }

    public void setKapId(KAPId kapId) {
        this.kapId = kapId;
    }

    public void setKeySystem(int keySystem) {
        this.keySystem = keySystem;
    }

    public void setKeyId(int keyId) {
        this.keyId = keyId;
    }

    public int getKeyId() {
        return keyId;
    }
}
