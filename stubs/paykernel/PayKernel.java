// Stand-in for the Sunmi PayLib (P2) PayKernel: binds the pay service and hands out its parts (security module,
// PIN pad, basic operations, card reader). The connect callback comes at once when the service is there.
package paykernel;

import android.content.Context;

import com.sunmi.pay.hardware.aidlv2.pinpad.PinPadOptV2;
import com.sunmi.pay.hardware.aidlv2.readcard.b_2;

import app.security.SecurityOpt;
import hw.basicopt.BasicOpt;

public class PayKernel {
    public interface ConnectCallback {
        void onConnectPaySDK();

        void onDisconnectPaySDK();
    }

    private static PayKernel instance;
    /** False: the pay service is not installed and initPaySDK fails. */
    public static boolean installed = true;

    public SecurityOpt securityOpt;
    public PinPadOptV2 pinPadOpt;
    public BasicOpt basicOpt;
    public b_2 readCardOpt;
    private ConnectCallback callback;

    public static synchronized PayKernel getInstance() {
        if (instance == null) {
            instance = new PayKernel();
        }
        return instance;
    }

    /** Back to a fresh device: no keys, no card; the same service parts stay (the port keeps them in singletons). */
    public static synchronized void reset() {
        installed = true;
        if (instance != null && instance.securityOpt != null) {
            instance.securityOpt.clear();
            instance.readCardOpt.M1(-1);
        }
    }

    public boolean initPaySDK(Context context, ConnectCallback callback) {
        if (!installed) {
            return false;
        }
        if (securityOpt == null) {
            securityOpt = new SecurityOpt();
            pinPadOpt = new PinPadOptV2(securityOpt);
            basicOpt = new BasicOpt();
            readCardOpt = new b_2();
        }
        this.callback = callback;
        callback.onConnectPaySDK();
        return true;
    }

    /** The pay service goes away. */
    public void disconnect() {
        if (callback != null) {
            callback.onDisconnectPaySDK();
        }
    }
}
