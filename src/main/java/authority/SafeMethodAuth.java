/*
 * Wraps a required non-null MethodAuth so callers need not handle RemoteException: a failed call
 * prints its stack trace and returns a fixed default.
 */
package authority;

import android.os.RemoteException;

import java.util.Objects;

public class SafeMethodAuth {

    public final MethodAuth methodAuth;

    public SafeMethodAuth(MethodAuth methodAuth) {
        Objects.requireNonNull(methodAuth);
        this.methodAuth = methodAuth;
    }

    public boolean isAuthorized(String methodName) {
        try {
            return methodAuth.isAuthorized(methodName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // A failed IPC call denies authorization.
        return false;
    }

    public String[] getMethods() {
        try {
            return methodAuth.getMethods();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // A failed IPC call yields an empty array rather than null.
        return new String[0];
    }

}
