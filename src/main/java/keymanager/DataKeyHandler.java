/*
 * Lazily created singleton that encrypts and decrypts data with the native PPDes_jni routine and
 * stores its key with PPWriteWKey_jni. Encrypt and decrypt differ only in the second argument
 * passed to PPDes_jni. Both return a new buffer the same length as the input and turn any nonzero
 * native status into a CryptoDeviceException. The two check-value methods only log an error.
 */
package keymanager;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyCipher;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.ex.trans.api.jni.JFun;

import app.log.Logger;

public class DataKeyHandler extends AbstractOperationHandler
    implements KeyStorageAccessor, KeyCipher
{
    public static final String TAG = "a";

    public static final Object lock = new Object();

    public static volatile DataKeyHandler instance = null;

    /**
     * Double-checked locking: the volatile field lets the unlocked read see a fully built
     * instance, and the second null check under the lock stops two threads that both saw null from
     * each creating one.
     */
    public static DataKeyHandler getInstance()
    {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new DataKeyHandler();
                }
            }
        }
        return instance;
    }

    public byte[] decrypt(byte[] msg) throws CryptoDeviceException
    {
        // The output buffer matches the input length, so the native call writes back exactly
        // msg.length bytes; a null msg throws NullPointerException here, before any native call.
        byte[] ret = new byte[msg.length];
        int iRet = JFun.PPDes_jni(2, 131, 2, msg,
            msg.length, ret);

        if (iRet != 0) {
            throw new CryptoDeviceException(
                CryptoDeviceErrors.CANNOT_DECRYPT_DATA);
        }
        return ret;
    }

    public byte[] encrypt(byte[] msg) throws CryptoDeviceException
    {
        byte[] ret = new byte[msg.length];
        int iRet = JFun.PPDes_jni(2, 3,
            2, msg, msg.length, ret);

        if (iRet != 0) {
            throw new CryptoDeviceException(
                CryptoDeviceErrors.CANNOT_ENCRYPT_DATA);
        }
        return ret;
    }


    public byte[] getKeyKcv() throws CryptoDeviceException
    {
        Logger.getInstance().error(TAG, "getKeyKcv is not implemented");
        return new byte[0];
    }

    public String getKeyKcvStr() throws CryptoDeviceException
    {
        Logger.getInstance().error(TAG, "getKeyKcvStr is not implemented");
        return null;
    }

    public void saveKey(byte[] key) throws CryptoDeviceException
    {
        if (JFun.PPWriteWKey_jni(2, 2,
            131, key) != 0) {
            throw new CryptoDeviceException(
                CryptoDeviceErrors.NOT_LOADED_DK);
        }
    }
}
