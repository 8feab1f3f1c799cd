package com.torrovik.cardterminal.hal.tap2phone.cryptodevice;

import android.content.Context;

import java.security.SecureRandom;
import java.util.Random;

/**
 * Software crypto device with 3DES keys: 3DES session MAC and ISO-0 PIN blocks.
 */
public class CryptoDevice3DES extends AbstractAndroidCryptoDevice {

    public CryptoDevice3DES(Context context) {
        this(context, new SecureRandom(), AndroidCypher3DES.getInstance());
    }

    private CryptoDevice3DES(Context context, Random random, AndroidCypher androidCypher) {
        this(context, random, androidCypher, KeyManager.getInstance(context, random, androidCypher,
                SMACKeyOperationHandler3DES.getInstance(context, random, androidCypher)));
    }

    private CryptoDevice3DES(Context context, Random random, AndroidCypher androidCypher, KeyManager keyManager) {
        super(keyManager, new OnlinePinEntryHandler3DES(context, keyManager, random, androidCypher));
    }

    @Override
    public String getAlgType() {
        return "3DES";
    }
}
