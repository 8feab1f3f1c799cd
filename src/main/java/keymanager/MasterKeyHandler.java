/*
 * Singleton for the key written by PPWriteMKey_jni. Its check value is computed like the other
 * handlers': encrypt the zero block with PPDes_jni and keep the first 3 bytes. It differs from
 * PinKeyHandler and MacKeyHandler only in the native arguments and in reporting
 * NOT_LOADED_KCV_KLK_KEY.
 */
package keymanager;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.ex.trans.api.jni.JFun;

public class MasterKeyHandler extends AbstractOperationHandler
    implements KeyStorageAccessor
{
    public static final String TAG = "c";

    public static final Object lock = new Object();

    public static volatile MasterKeyHandler instance = null;

    public static MasterKeyHandler getInstance()
    {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new MasterKeyHandler();
                }
            }
        }
        return instance;
    }

    public byte[] getKeyKcv() throws CryptoDeviceException
    {
        byte[] zeroBlocks = ZeroBlockProvider.getZeroBlock();
        byte[] kcvBlocks = new byte[8];
        byte[] ret = new byte[3];

        // The first argument is 0 here, where the PIN and MAC handlers pass 1 and 2. That value
        // alone separates this check-value call from theirs.
        int iRet = JFun.PPDes_jni(0, 3,
            1, zeroBlocks, 8, kcvBlocks);
        if (iRet != 0) {
            throw new CryptoDeviceException(
                CryptoDeviceErrors.NOT_LOADED_KCV_KLK_KEY);
        }

        System.arraycopy(kcvBlocks, 0, ret, 0, 3);
        return ret;
    }

    public String getKeyKcvStr() throws CryptoDeviceException
    {
        return bytesToString(getKeyKcv());
    }

    public void saveKey(byte[] key) throws CryptoDeviceException
    {
        // Any nonzero status counts as a failed write; no status is treated as partial success.
        int iRet = JFun.PPWriteMKey_jni(0, 3, key);

        if (iRet != 0) {
            throw new CryptoDeviceException(
                CryptoDeviceErrors.NOT_LOADED_KCV_KLK_KEY);
        }
    }
}
