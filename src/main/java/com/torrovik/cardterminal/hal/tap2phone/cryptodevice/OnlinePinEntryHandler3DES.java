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

        long pinValue = 0;

        // Builds the PIN as a number; for example, digits 1,2,3,4 give 1234. A long holds up to 18
        // digits without overflow.
        for (int i = 0; i < pinLength; i++) {
            pinValue = pinValue * 10 + pinDigits.get(i);
        }

        final byte[] pinLengthInHex = HexUtil.decimalToBcd(pinLength & 0xff);
        final byte[] pinInHex = HexUtil.decimalToBcd(pinValue);

        System.arraycopy(pinLengthInHex, 0, pinDecimalsBytes, 0, pinLengthInHex.length);
        System.arraycopy(pinInHex, 0, pinDecimalsBytes, 1, pinInHex.length);

        // Overwrites the temporary BCD copy of the PIN once it has been copied into the block.
        random.nextBytes(pinInHex);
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
