package com.torrovik.tap2phonenative.hal;

public class NativeHal {
    public NativeHal() {
    }

    public NativeHal(int i) {
    }

    // native method names are bound by the native library
    public native boolean b();

    private native void c();

    public boolean isAvailable() {
        return b();
    }

    public void release() {
        c();
    }

    static {
        // Runs at class initialisation, so the library is linked before b or c is called.
        System.loadLibrary("native3");
    }
}
