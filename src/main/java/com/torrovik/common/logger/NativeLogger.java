package com.torrovik.common.logger;

public class NativeLogger {
    public NativeLogger() {
    }

    /**
     * Both constructors behave the same; the int argument is ignored.
     */
    public NativeLogger(int i) {
    }

    // native method name is bound by the native library
    public native void l(String tag, String message);

    public void log(String tag, String message) {
    }
}
