// Stand-in for the Sunmi PayLib (P2) PIN pad listener.
package com.sunmi.pay.hardware.aidlv2.pinpad;

public interface PinPadListenerV2 {
    void onPinLength(int length);

    void onConfirm(int type, byte[] pinBlock);

    void onCancel();

    void onError(int code);

    abstract class Stub implements PinPadListenerV2 {
    }
}
