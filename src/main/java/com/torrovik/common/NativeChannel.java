package com.torrovik.common;

public class NativeChannel {
    static {
        // Runs once at class initialisation. Without the library, every use of this class fails.
        System.loadLibrary("native5");
    }

    public NativeChannel() {
    }

    public NativeChannel(int i) {
    }

    // native method names are bound by the native library
    private native byte[] b();

    private native void c(int sort, byte key);

    public void send(int sort, byte key) {
        c(sort, key);
    }

    public byte[] receive() {
        return b();
    }
}
