/*
 * Gives access to a key held by the native crypto library through JFun calls: it computes an
 * 8-byte MAC over data, derives a 3-byte check value by running DES on a zero block, and writes
 * the key. Each native call returns a status, and any nonzero status becomes a
 * CryptoDeviceException. The string forms pass the byte results through the inherited
 * bytesToString. Callers share one instance, created lazily by getInstance.
 */
package keymanager;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.MACCalculator;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.ex.trans.api.jni.JFun;

/**
 * Classe implementar operaçoes com a chave MAC2
 * Metodos que solicitam operar com a chaves, realizarar operaçoes atraves desta classe.
 */
public class MacKeyHandler2 extends AbstractOperationHandler implements KeyStorageAccessor, MACCalculator {

    /**
     * Declared volatile so that the double-checked locking in getInstance never hands another
     * thread a reference to a half-built object.
     */
    public static volatile MacKeyHandler2 instance;
    public static final Object LOCK = new Object();
    public static final String TAG = "k";

    public MacKeyHandler2() {
    }

    public MacKeyHandler2(int ignored) {
    }

    /**
     * The unlocked check skips the lock once the instance exists; the second check inside the lock
     * stops two racing threads from each creating an instance.
     */
    public static MacKeyHandler2 getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new MacKeyHandler2(0);
                }
            }
        }
        return instance;
    }

    @Override
    public byte[] calcMAC(byte[] data) throws CryptoDeviceException {
        byte[] result = new byte[8];
        // The native call fills the 8-byte result buffer; status 0 means success, and only then is
        // the buffer returned.
        int status = JFun.PPMac_jni(0, 3, data, data.length,
                result, 0);

        if(status == 0) {
            return result;
        } else {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_CALC_MAC);
        }
    }

    @Override
    public String calcMACStr(byte[] data) throws CryptoDeviceException {
        return bytesToString(calcMAC(data));
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        byte[] zeroBlock = ZeroBlockProvider.getZeroBlock();
        byte[] resultDes = new byte[8];
        // Check value: first 3 bytes of the DES output
        byte[] result = new byte[3];
        // Nonzero status is reported as NOT_LOADED_SMAC, so a key that cannot be used shows up
        // here as a failed check value.
        int status = JFun.PPDes_jni(2, 3, 2, zeroBlock, 8, resultDes);
        if (status != 0) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SMAC);
        }
        // Keeps bytes 0 to 2 of the 8-byte DES output; for example, an output starting 0xA1 0xB2
        // 0xC3 gives the check value A1 B2 C3.
        System.arraycopy(resultDes, 0, result, 0, 3);

        return result;
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        return bytesToString(getKeyKcv());
    }

    @Override
    public void saveKey(byte[] data) throws CryptoDeviceException {
        // A normal return means the native write reported status 0; a failed write throws the same
        // NOT_LOADED_SMAC error as the check value.
        int status = JFun.PPWriteWKey_jni(2, 0, 131, data);
        if(status == 0) {
            return;
        } else {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SMAC);
        }
    }
}
