package keystore;

import android.os.Build;

import java.security.Security;

/**
 * Which JCA provider reads the RKL private key: the platform's BouncyCastle ("BC") while the
 * platform still serves its RSA key factory (before Android 9), else the default provider.
 */
public class KernelCore {

    public static boolean useCustomProvider() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.P && Security.getProvider("BC") != null;
    }
}
