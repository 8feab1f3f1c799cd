/*
 * Singleton that writes a key with PPWriteWKey_jni and checks it by encrypting the zero block with
 * PPDes_jni and keeping 3 bytes. Failures in both paths raise NOT_LOADED_LOG_KEY.
 */
package keymanager;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.ex.trans.api.jni.JFun;

public class WorkKeyHandler extends AbstractOperationHandler
    implements KeyStorageAccessor
{

    public static final String TAG = "e";

    public static final Object lock = new Object();

    public static volatile WorkKeyHandler instance = null;

    public static WorkKeyHandler getInstance()
    {
        if (instance == null ) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new WorkKeyHandler();
                }
            }
        }
        return instance;
    }

    public byte[] getKeyKcv() throws CryptoDeviceException
    {
        byte[] zeroBlocks = ZeroBlockProvider.getZeroBlock();
        byte[] kcv3Blocks = new byte[8];
        byte[] ret = new byte[3];

        // This call differs from PinKeyHandler's check-value call only in its third argument, 2
        // here where that one passes 1.
        int iRet = JFun.PPDes_jni(1, 3,
            2, zeroBlocks, 8, kcv3Blocks);
        if (iRet != 0) {
            throw new CryptoDeviceException(
                CryptoDeviceErrors.NOT_LOADED_LOG_KEY);
        }


        System.arraycopy(kcv3Blocks, 0, ret, 0, 3);
        return ret;
    }

    public String getKeyKcvStr() throws CryptoDeviceException
    {
        return bytesToString(getKeyKcv());
    }

    public void saveKey(byte[] key) throws CryptoDeviceException
    {
        // Same writer call as DataKeyHandler.saveKey except the second argument, which is 1 here
        // and 2 there.
        if (JFun.PPWriteWKey_jni(2, 1,
            131, key) != 0) {
            throw new CryptoDeviceException(
                CryptoDeviceErrors.NOT_LOADED_LOG_KEY);
        }
    }
}
