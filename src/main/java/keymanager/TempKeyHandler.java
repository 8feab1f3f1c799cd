/*
 * Manages a key through the native crypto library using JFun. It writes the key and derives a
 * 3-byte check value by running DES on a zero block. The string form of the check value goes
 * through the inherited bytesToString. A nonzero native status from either operation becomes a
 * CryptoDeviceException with NOT_LOADED_TEMP_KEY. One shared instance comes from getInstance.
 */
package keymanager;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.ex.trans.api.jni.JFun;

public class TempKeyHandler extends AbstractOperationHandler implements KeyStorageAccessor {

    /**
     * Declared volatile so that the double-checked locking in getInstance publishes a fully built
     * object.
     */
    public static volatile TempKeyHandler instance;
    public static final Object LOCK = new Object();
    public static final String TAG = "n";

    public TempKeyHandler() {
    }

    public TempKeyHandler(int ignored) {
    }

    /**
     * The lock is taken only while the instance is still null, and the check inside it stops a
     * second instance from being created.
     */
    public static TempKeyHandler getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new TempKeyHandler(0);
                }
            }
        }
        return instance;
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        byte[] zeroBlock = ZeroBlockProvider.getZeroBlock();
        byte[] resultDes = new byte[8];
        // Check value: first 3 bytes of the DES output
        byte[] result = new byte[3];
        // The DES runs over the 8-byte zero block; a nonzero status throws before any bytes are
        // copied.
        int status = JFun.PPDes_jni(3, 3, 1, zeroBlock, 8, resultDes);
        if (status != 0) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_TEMP_KEY);
        }

        // Of the 8 output bytes, only the first 3 are kept as the check value.
        System.arraycopy(resultDes, 0, result, 0, 3);

        return result;
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        return bytesToString(getKeyKcv());
    }

    @Override
    public void saveKey(byte[] data) throws CryptoDeviceException {
        // Unlike the other handlers in this package, saving goes through PPWriteMKey_jni rather
        // than PPWriteWKey_jni; status 0 returns normally.
        int status = JFun.PPWriteMKey_jni(3, 3, data);
        if(status == 0) {
            return;
        } else {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_TEMP_KEY);
        }
    }
}
