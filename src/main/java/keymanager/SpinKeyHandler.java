/*
 * Writes a key to the native crypto library through JFun, and hands out one shared instance
 * created lazily. saveKey is the only member here that reaches the native side. A nonzero status
 * from that write becomes a CryptoDeviceException with NOT_LOADED_SPIN.
 */
package keymanager;

import app.log.Logger;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.ex.trans.api.jni.JFun;

public class SpinKeyHandler extends AbstractOperationHandler implements KeyStorageAccessor {

    /**
     * Declared volatile so that the double-checked locking in getInstance publishes a fully built
     * object to other threads.
     */
    public static volatile SpinKeyHandler instance;
    public static final Object LOCK = new Object();
    public static final String TAG = "l";

    public SpinKeyHandler() {}

    public SpinKeyHandler(int ignored) {}

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static SpinKeyHandler getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new SpinKeyHandler(0);
                }
            }
        }
        return instance;
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        Logger.getInstance().error(TAG, "getKeyKcv is not implemented");
        return new byte[0];
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        Logger.getInstance().error(TAG, "getKeyKcvStr is not implemented");
        return null;
    }

    @Override
    public void saveKey(byte[] data) throws CryptoDeviceException {
        // Status 0 returns normally and anything else throws, so callers can treat a normal return
        // as a completed write.
        int status = JFun.PPWriteWKey_jni(1, 3, 131, data);
        if(status == 0) {
            return;
        } else {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SPIN);
        }
    }
}
