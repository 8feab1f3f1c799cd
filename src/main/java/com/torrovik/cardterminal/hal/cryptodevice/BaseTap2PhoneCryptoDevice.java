package com.torrovik.cardterminal.hal.cryptodevice;

/**
 * The phone's software crypto device (Tap2Phone): reports which algorithm its keys use, sent to the
 * host as KEYS_ALG.
 */
public interface BaseTap2PhoneCryptoDevice extends BaseCryptoDevice {
    String getAlgType();
}
