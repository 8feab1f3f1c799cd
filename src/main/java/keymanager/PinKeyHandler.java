/*
 * Singleton that writes a key with PPWriteKey_jni and computes its check value by encrypting the
 * zero block with PPDes_jni, returning the first 3 bytes. A native failure in either path is
 * reported as NOT_LOADED_MPIN. The code matches MacKeyHandler except for the second argument of
 * the key writer and the first argument of the DES call.
 */
package keymanager;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.ex.trans.api.jni.JFun;

import app.codec4.HexUtil;

public class PinKeyHandler extends AbstractOperationHandler
    implements KeyStorageAccessor
{
    public static final String TAG = "g";

    public static final Object lock = new Object();

    public static volatile PinKeyHandler instance = null;

    public static PinKeyHandler getInstance()
    {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new PinKeyHandler();
                }
            }
        }
        return instance;
    }

    public byte[] getKeyKcv() throws CryptoDeviceException
    {
        byte[] zeroBlocks = ZeroBlockProvider.getZeroBlock();
        byte[] kcv8Blocks = new byte[8];
        byte[] ret = new byte[3];

        int iRet = JFun.PPDes_jni(1, 3,
            1, zeroBlocks, 8, kcv8Blocks);
        if (iRet != 0) {
            throw new CryptoDeviceException(
                CryptoDeviceErrors.NOT_LOADED_MPIN);
        }


        // An 8-byte result starting AB CD EF 01 yields ret = AB CD EF.
        System.arraycopy(kcv8Blocks, 0, ret, 0, 3);
        return ret;
    }

    public String getKeyKcvStr() throws CryptoDeviceException
    {
        return bytesToString(getKeyKcv());
    }

    public void saveKey(byte[] key) throws CryptoDeviceException
    {
        int iRet = JFun.PPWriteKey_jni(0, 1,
            key, 1, 131, HexUtil.hexToBytes("FF"));
        if (iRet != 0) {
            throw new CryptoDeviceException(
                CryptoDeviceErrors.NOT_LOADED_MPIN);
        }
    }
}
