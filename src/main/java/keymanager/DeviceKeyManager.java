/*
 * Singleton key manager that passes the superclass a fixed list of handler singletons, one for
 * each constructor parameter. Several parameters get the same object: DataKeyHandler and
 * MacKeyHandler2 each appear twice, SymmetricKeyHandler twice with the same crypto device, and one
 * parameter is null.
 */
package keymanager;

import com.torrovik.cardterminal.hal.cryptodevice.BaseCryptoDevice;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractKeyManager;

import app.log.Logger;

public class DeviceKeyManager extends AbstractKeyManager
{
    public static final String TAG = "d";

    public static final int KEY_SLOT_0 = 0;

    public static final int KEY_SLOT_1 = 1;

    public static final int KEY_SLOT_2 = 2;

    public static final int KEY_SLOT_3 = 3;

    public static final int KEY_USAGE_0 = 0;

    public static final int KEY_USAGE_1 = 1;

    public static final int KEY_USAGE_2 = 2;

    public static final int KEY_USAGE_3 = 3;

    public static final byte ALGO_DES = 1;

    public static final byte ALGO_3DES = 2;

    public static final int PIN_ALGO = 3;

    public static final int KEY_CHECK_MODE = 131;

    public static final byte FLAG_DEFAULT = 0;

    public static final Object lock = new Object();

    public static volatile DeviceKeyManager instance = null;

    public DeviceKeyManager(BaseCryptoDevice cryptoDevice)
    {

        // Argument order must match the superclass constructor's parameter order. Each handler
        // comes from its own getInstance, so every manager built here shares the same handler
        // objects.
        super(TempKeyHandler.getInstance(),
            MasterKeyHandler.getInstance(), MacKeyHandler.getInstance()
            , PinKeyHandler.getInstance(), MacKeyHandler2.getInstance(),
            DataKeyHandler.getInstance(), SpinKeyHandler.getInstance(), SymmetricKeyHandler
            .getInstance(cryptoDevice),
            WorkKeyHandler.getInstance(),
            SymmetricKeyHandler.getInstance(cryptoDevice), null,
            DataKeyHandler.getInstance(), MacKeyHandler2.getInstance());
    }

    /**
     * Only the first call's cryptoDevice is used; later calls return the existing manager and
     * ignore their argument.
     */
    public static DeviceKeyManager getInstance(BaseCryptoDevice cryptoDevice)
    {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new DeviceKeyManager(cryptoDevice);
                }
            }
        }
        return instance;
    }

    @Override
    public boolean format()
    {
        // Logs an error and reports true without any native call.
        Logger.getInstance().error(TAG, "format is not implemented");
        return true;
    }
}
