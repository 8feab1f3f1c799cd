// Stand-in for the Sunmi PayLib (P2) PIN pad: starts an on-screen PIN entry with the PIN key of the stand-in
// security module, answers the key layout, and builds the ISO 9564 format 0 block when the run enters a PIN.
package com.sunmi.pay.hardware.aidlv2.pinpad;

import android.os.Bundle;
import android.os.RemoteException;

import app.security.SecurityOpt;
import pinpad.PinPadConfig;

public class PinPadOptV2 {
    private final SecurityOpt security;
    private Bundle param;
    private PinPadListenerV2 listener;
    public PinPadConfig layout;

    public PinPadOptV2(SecurityOpt security) {
        this.security = security;
    }

    /** Starts PIN entry; returns the order of the digit keys on screen. */
    public String initPinPadEx(Bundle param, PinPadListenerV2 listener) throws RemoteException {
        this.param = param;
        this.listener = listener;
        return "1234567890";
    }

    public void importPinPadData(PinPadConfig config) throws RemoteException {
        this.layout = config;
    }

    public void cancelInputPin() throws RemoteException {
        PinPadListenerV2 l = listener;
        listener = null;
        if (l != null) {
            l.onCancel();
        }
    }

    public boolean isInputRunning() {
        return listener != null;
    }

    /** The card holder types the PIN and confirms. */
    public void enterPin(String pin) throws RemoteException {
        PinPadListenerV2 l = listener;
        if (l == null) {
            throw new RemoteException("no PIN entry running");
        }
        for (int i = 1; i <= pin.length(); i++) {
            l.onPinLength(i);
        }
        listener = null;
        byte[] block = security.pinBlock(param.getInt("pinKeyIndex"), pin, new String(param.getByteArray("pan")));
        if (block == null) {
            l.onError(-2);
        } else {
            l.onConfirm(0, block);
        }
    }
}
