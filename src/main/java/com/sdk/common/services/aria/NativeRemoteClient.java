/*
 * Java front for functions in the native5 library, which is loaded when the class initializes.
 * request, closeSession and postRequest each make their native call while holding the static lock,
 * so calls through any instance run one at a time. sendByte calls into native code without taking
 * the lock. The int constructor ignores its argument.
 */
package com.sdk.common.services.aria;

import android.content.Context;

public class NativeRemoteClient {
    static {
        System.loadLibrary("native5");
    }


    public static Object lock = new Object();

    public NativeRemoteClient() {
    }

    public NativeRemoteClient(int i) {
    }

    public RemoteResult request(String serverAddress, String clientInfo, String urlQuery, int port,
     Context context) {
        // lock is static and public, so it is shared by every instance and can also be used by
        // outside code.
        synchronized (lock) {
            return c(serverAddress, clientInfo, urlQuery, port, context);
        }
    }

    public void closeSession() {
        synchronized (lock) {
            e();
        }
    }
    public void sendByte(int simType, byte message) {
            g(simType, message);
    }

    public boolean postRequest(String serverAddress, String tag, String pathParams, int port,
                               Context context) {
        synchronized (lock) {
            return d(serverAddress, tag, pathParams, port, context);
        }
    }

    private native RemoteResult c(String serverAddress, String clientInfo, String urlQuery,
                                        int port, Context context);

    private native boolean d(String serverAddress, String id, String pathParams,
                                       int port, Context context);

    private native void e();

    private native void g(int simType, byte message);
}
