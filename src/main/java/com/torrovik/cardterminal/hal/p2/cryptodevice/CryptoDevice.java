/*
 * Builds the crypto device for this terminal from the shared KeyManager and an online PIN entry
 * handler on the pin pad, passing null as the third part.
 */
package com.torrovik.cardterminal.hal.p2.cryptodevice;

import com.torrovik.cardterminal.hal.cryptodevice.AbstractCryptoDevice;
import com.sunmi.pay.hardware.aidlv2.pinpad.PinPadOptV2;

import app.security.SecurityOpt;

public class CryptoDevice extends AbstractCryptoDevice {

    public CryptoDevice(SecurityOpt securityOpt, PinPadOptV2 pinPadOpt) {
        super(KeyManager.getInstance(securityOpt),
                new OnlinePinEntryHandler(pinPadOpt, KeyManager.getInstance(securityOpt)),
                null);
    }
 }
