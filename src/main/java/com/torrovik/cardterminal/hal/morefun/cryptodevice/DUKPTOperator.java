/*
 * Singleton DUKPT operator bound to one pin pad. increaseKSN advances the key serial number
 * through the pin pad's Sk call with the arguments 0 and true, and turns a RemoteException into a
 * CryptoDeviceException. isEnableDUKPT reports DUKPT as disabled.
 */
package com.torrovik.cardterminal.hal.morefun.cryptodevice;

import android.os.RemoteException;
import android.util.Log;

import com.torrovik.cardterminal.hal.cryptodevice.dukpt.BaseDUKPTOperator;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.morefun.yapi.device.pinpad.m_2;

import app.codec4.HexUtil;

import app.log.Logger;

public class DUKPTOperator extends AbstractOperationHandler implements BaseDUKPTOperator {
    private static final String TAG = DUKPTOperator.class.getSimpleName();
    private static volatile DUKPTOperator ourInstance;
    private final m_2 pinPad;
    private static final Object instanceLock = new Object();

    private DUKPTOperator(m_2 pinPad) {
        this.pinPad = pinPad;
    }

    /**
     * Double-checked locking on a volatile field. Only the first caller's pin pad is kept, and
     * later calls get that same instance whatever pinPad they pass.
     */
    public static DUKPTOperator getInstance(m_2 pinPad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new DUKPTOperator(pinPad);
                }
            }
        }
        return ourInstance;
    }

    @Override
    public void saveTIK(byte[] tik, byte[] ksn, byte[] kcv) throws CryptoDeviceException {
        Logger.getInstance().error(TAG, "saveTIK is not implemented");
    }

    @Override
    public byte[] getKSN() throws CryptoDeviceException {
        return HexUtil.hexToBytes(getKSNStr());
    }

    @Override
    public String getKSNStr() throws CryptoDeviceException {
        return bytesToString(getKSN());
    }

    @Override
    public void increaseKSN() throws CryptoDeviceException {
        // A RemoteException is logged and reported as INCREASE_KSN_IS_FAILED, so callers know the
        // KSN did not advance.
        try {
            pinPad.Sk(0, true);
        } catch (RemoteException e) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.INCREASE_KSN_IS_FAILED);
        }
    }

    @Override
    public boolean isEnableDUKPT() {
        // Returns false unconditionally, regardless of which keys are loaded.
        return false;
    }
}
