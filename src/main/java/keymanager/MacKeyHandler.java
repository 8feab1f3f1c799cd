/*
 * Singleton that writes a key through PPWriteKey_jni and derives a check value by encrypting an
 * all-zero 8-byte block with PPDes_jni. A native failure in either path raises
 * CryptoDeviceException with NOT_LOADED_MMAC. The same error therefore covers both a failed write
 * and a failed check.
 */
package keymanager;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.ex.trans.api.jni.JFun;

import app.codec4.HexUtil;

public class MacKeyHandler extends AbstractOperationHandler
    implements KeyStorageAccessor
{

    public static final String TAG = "f";

    public static final Object lock = new Object();

    public static volatile MacKeyHandler instance = null;

    public static MacKeyHandler getInstance()
    {
        if (instance == null ) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new MacKeyHandler();
                }
            }
        }
        return instance;
    }

    public byte[] getKeyKcv() throws CryptoDeviceException
    {
        // A fresh zero block is taken on each call, so the native routine never writes into an
        // array another caller holds.
        byte[] zeroBlocks = ZeroBlockProvider.getZeroBlock();
        byte[] kcv8Blocks = new byte[8];
        byte[] ret = new byte[3];

        int iRet = JFun.PPDes_jni(2, 3,
            1, zeroBlocks, 8, kcv8Blocks);
        if (iRet != 0) {
            throw new CryptoDeviceException(
                CryptoDeviceErrors.NOT_LOADED_MMAC);
        }


        // Only the first 3 of the 8 encrypted bytes are returned; getKeyKcvStr formats these 3
        // bytes with the inherited bytesToString.
        System.arraycopy(kcv8Blocks, 0, ret, 0, 3);
        return ret;
    }

    public String getKeyKcvStr() throws CryptoDeviceException
    {
        return bytesToString(getKeyKcv());
    }

    public void saveKey(byte[] key) throws CryptoDeviceException
    {
        // The last argument is the single byte 0xFF parsed from hex.
        int iRet = JFun.PPWriteKey_jni(0, 2,
            key, 1, 131, HexUtil.hexToBytes("FF"));
        if (iRet != 0) {
            throw new CryptoDeviceException(
                CryptoDeviceErrors.NOT_LOADED_MMAC);
        }
    }
}
