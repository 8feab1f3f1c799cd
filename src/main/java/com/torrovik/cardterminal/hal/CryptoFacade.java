/*
 * Singleton over the current terminal's crypto device. Online PIN entry calls go to its online PIN
 * entry handler, encryptDefault goes to its key manager with the DEFAULT key type, and getAlgType2
 * reads from the device as a BaseTap2PhoneCryptoDevice. Calls that can fail rethrow
 * CryptoDeviceException as CryptoDeviceErrorException with the same error code.
 */
package com.torrovik.cardterminal.hal;

import com.torrovik.cardterminal.hal.cryptodevice.BaseTap2PhoneCryptoDevice;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyParams;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyType;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrorException;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;

public class CryptoFacade {
    static volatile CryptoFacade currentInstance;
    private static final Object instanceLock = new Object();
    public static CryptoFacade getInstance() {
        if (currentInstance == null) {
            synchronized (instanceLock) {
                if (currentInstance == null) {
                    currentInstance = new CryptoFacade();
                }
            }
        }
        return currentInstance;
    }

    public int startOnlinePinEntry2(String cardPan, byte[] currency) throws CryptoDeviceErrorException {
        try {
            return AbstractTerminal.getInstance().getCryptoDevice().getOnlinePinEntryHandler().startOnlinePinEntry(cardPan, currency);
        } catch (CryptoDeviceException e) {
            throw new CryptoDeviceErrorException((CryptoDeviceErrors) e.getErrorCode());
        }
    }

    public void stopOnlinePinEntry2() throws CryptoDeviceErrorException {
        try {
            AbstractTerminal.getInstance().getCryptoDevice().getOnlinePinEntryHandler().stopOnlinePinEntry();
        } catch (CryptoDeviceException e) {
            throw new CryptoDeviceErrorException((CryptoDeviceErrors) e.getErrorCode());
        }
    }

    /**
     * onlinePinEntered2 and getPinScreenId2 catch nothing, so anything the handler throws reaches
     * the caller unwrapped.
     */
    public int onlinePinEntered2(byte[] pinBlock) {
        return AbstractTerminal.getInstance().getCryptoDevice().getOnlinePinEntryHandler().onlinePinEntered(pinBlock);
    }

    public int getPinScreenId2() {
        return AbstractTerminal.getInstance().getCryptoDevice().getOnlinePinEntryHandler().getPinScreenId();
    }

    public String getAlgType2() {
        // Precondition: the terminal's crypto device must be a BaseTap2PhoneCryptoDevice,
        // otherwise the cast throws ClassCastException.
        return ((BaseTap2PhoneCryptoDevice) AbstractTerminal.getInstance().getCryptoDevice()).getAlgType();
    }

    public byte[] encryptDefault(byte[] dataToEncrypt) throws CryptoDeviceErrorException {
        try {
            // Builds a fresh KeyParams with KeyType.DEFAULT around the caller's bytes on every
            // call; the encrypted result is whatever the key manager returns.
            return AbstractTerminal.getInstance().getCryptoDevice().getKeyManager().encrypt(new KeyParams(KeyType.DEFAULT, dataToEncrypt));
        } catch (CryptoDeviceException e) {
            throw new CryptoDeviceErrorException((CryptoDeviceErrors) e.getErrorCode());
        }
    }
}
