package com.selderix.sdk.pinpad.listener;

/** PIN entry events of PinPadProviderImpl: a key pressed, the PIN block (or none / DUKPT with its KSN), cancel, error, time-out. */
public interface PinInputListener {
    void onInput(int len, int key);

    void onConfirm(byte[] pinBlock, boolean isNonPin);

    void onConfirm_dukpt(byte[] pinBlock, byte[] ksn);

    void onCancel();

    void onError(int errorCode);

    void onTimeOut();
}
