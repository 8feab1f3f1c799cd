package com.torrovik.cardterminal.hal.tap2phone.cryptodevice;

import android.content.Context;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.BaseKeyManager;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Random;

import app.codec4.HexUtil;

/**
 * Implementation for 3DES algorithm.
 * Builds the PIN block from the PIN and the PAN and encrypts it with the SPIN key.
 */
public class OnlinePinEntryHandler3DES extends AbstractOnlinePinEntryHandler {

    public OnlinePinEntryHandler3DES(final Context context, final BaseKeyManager keyManager, final Random random, final AndroidCypher androidCypher) {
        super(context, keyManager, random, androidCypher);
    }

    private byte[] createPartPin() {
        // Bytes not covered by the length and PIN digits stay 0xFF.
        final byte[] pinDecimalsBytes = new byte[8];
        Arrays.fill(pinDecimalsBytes, (byte) 0xFF);

        // ISO 9564-1 format 0: control nibble 0 and the length nibble, then one PIN digit per
        // nibble; for example, PIN 0012 gives 04 00 12 FF FF FF FF FF.
        pinDecimalsBytes[0] = (byte) pinLength;
        for (int i = 0; i < pinLength; i++) {
            final int shift = (i % 2 == 0) ? 4 : 0;
            pinDecimalsBytes[1 + i / 2] = (byte) ((pinDecimalsBytes[1 + i / 2] & ~(0x0F << shift)) | (pinDigits.get(i) << shift));
        }

        return pinDecimalsBytes;
    }

    @Override
    public byte[] createPinBlock(final String pan) throws GeneralSecurityException {
        // Takes the 12 PAN digits before the last one, so the PAN must have at least 13
        // characters. For example, 4111111111111111 gives 0000111111111111, which is 8 bytes.
        final String inputPan = "0000".concat(pan.substring(pan.length() - 13, pan.length() - 1));
        final byte[] panBytes = HexUtil.hexToBytes(inputPan);
        final byte[] partPin = createPartPin();
        final byte[] pinBlock = new byte[8];

        for (int i = 0; i < 8; i++) {
            pinBlock[i] = (byte) (partPin[i] ^ panBytes[i]);
        }
        // Both clear-text inputs are overwritten after the XOR so that they do not linger in
        // memory.
        random.nextBytes(panBytes);
        random.nextBytes(partPin);
        final String encryptedAesSessionKey = EncryptionUtils.getSPINKeyStr(context);
        return HexUtil.hexToBytes(EncryptionUtils.encrypt(pinBlock, androidCypher.getDecryptedKey(context, encryptedAesSessionKey), encryptedAesSessionKey, random, androidCypher, true));
    }
}
