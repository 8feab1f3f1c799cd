/*
 * Builds an ISO 9564-1 format 4 PIN block and encrypts it with the SPIN key. The PIN and PAN are
 * laid out as 32 hex characters in HidingArray buffers and converted to 16 bytes each. The plain
 * PIN block is AES-ECB encrypted, XORed with the PAN block, and encrypted again. Intermediate
 * buffers are muddled or overwritten with random bytes once used. The PIN digits and length come
 * from the superclass.
 */
package com.torrovik.cardterminal.hal.tap2phone.cryptodevice;

import android.content.Context;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.BaseKeyManager;
import com.torrovik.cardterminal.hal.util.HidingAES;
import com.torrovik.cardterminal.hal.util.HidingArray;

import java.security.GeneralSecurityException;
import java.util.Random;

/**
 * Implementation for AES key.
 * PIN block is encrypted 2 times with AES algorithm;
 */
public class OnlinePinEntryHandlerAES extends AbstractOnlinePinEntryHandler {

    private final HidingAES H_AES = new HidingAES(256, random);

    public OnlinePinEntryHandlerAES(final Context context, final BaseKeyManager keyManager, final Random random, final AndroidCypher androidCypher) {
        super(context, keyManager, random, androidCypher);
    }

    /**
     * The array is built with random filler characters and then every slot is set to '0', giving
     * count zero digits.
     */
    private HidingArray<Character> fillZeros(final int count) {
        HidingArray<Character> hidingArray = HidingArray.instance(OnlinePinEntryHandlerAES::randomCharacter, count).random(random).build();
        for (int i = 0; i < count; i++) {
            hidingArray.set(i, '0');
        }
        return hidingArray;
    }

    /**
     * Each pair of hex characters becomes one byte, high nibble first. For example "4a" gives
     * 0x4A, and the 32-character buffers here give 16 bytes. The input length must be even.
     */
    private HidingArray<Byte> hexStrToByteArr(final HidingArray<Character> hexString) {
        final int hexLength = hexString.size();
        final HidingArray<Byte> result = HidingArray.instance(OnlinePinEntryHandlerAES::randomByte2, hexLength / 2).random(random).build();
        for (int i = 0; i < hexLength; i += 2) {
            final int value = (Character.digit(hexString.get(i), 16) << 4) + Character.digit(hexString.get(i + 1), 16);
            result.set(i / 2, (byte) value);
        }
        return result;
    }

    /**
     * Filler generators for HidingArray slots; each returns a random value in 0..255.
     */
    public static Character randomCharacter(final Random rand) {
        return (char) rand.nextInt(256);
    }

    public static Character randomCharacterSecond(final Random rand) {
        return (char) rand.nextInt(256);
    }

    public static Byte randomByte2(final Random rand) {
        return (byte) rand.nextInt(256);
    }

    public static Byte randomByteSecond(final Random rand) {
        return (byte) rand.nextInt(256);
    }

    @Override
    public byte[] createPinBlock(final String pan) throws GeneralSecurityException {
        // save pin to char array
        final HidingArray<Character> pinHidingArray = HidingArray.instance(OnlinePinEntryHandlerAES::randomCharacterSecond, 32).random(random).build();

        // ISO 9564-1 format 4
        pinHidingArray.set(0, '4');
        // The second nibble is the PIN length. The digits fill positions 2 onward, and 'a' pads to
        // position 15. For PIN 1234 this gives "441234aaaaaaaaaa". pinLength must leave the digits
        // and pad within the first 16 characters.
        pinHidingArray.set(1, HidingArray.HEX(pinLength));

        // fill PIN (char array length 32)
        int index = 2;
        for (int i = 0; i < pinLength; i++) {
            pinHidingArray.set(index + i, HidingArray.HEX(pinDigits.get(i)));
        }
        index += pinLength;
        for (int i = 0; i < 16 - (pinLength + 2); i++) {
            pinHidingArray.set(index + i, 'a');
        }

        // fill random (length 16)
        final byte[] randomMask = new byte[16];
        // Each mask value is 0..15, so it becomes a single hex digit in positions 16..31 and forms
        // the random half of the block.
        for (int i = 0; i < 16; i++) {
            randomMask[i] = (byte) (random.nextInt(0x10));
        }

        index += (16 - (pinLength + 2));
        for (int i = 0; i < 16; i++) {
            pinHidingArray.set(index + i, HidingArray.HEX(randomMask[i]));
        }

        // The mask is overwritten with random bytes as soon as it has been copied into the buffer.
        random.nextBytes(randomMask);

        // convert char array to byte array
        final HidingArray<Byte> pinByteArray = hexStrToByteArr(pinHidingArray);
        // clear arrays
        pinHidingArray.muddle();

        // save PAN to char array
        final int panLength = pan.length();
        // The PAN block starts with a length nibble equal to PAN length minus 12, then the digits.
        // A PAN shorter than 12 gets nibble 0 and is right-justified in positions 1..12. For
        // example, a 10-digit PAN occupies positions 3..12.
        if (panLength < 12) {
            pinHidingArray.set(0, '0');
            index = 1;
            // The PAN is right-justified in the 12 digits after the length nibble, zeros elsewhere.
            HidingArray.copy(fillZeros(31), 0, pinHidingArray, index, 31);
            for (int i = 0; i < panLength; i++) {
                pinHidingArray.set(13 - panLength + i, pan.charAt(i));
            }

        } else {
            // A 16-digit PAN gives nibble 4, digits in positions 1..16 and 15 zeros in positions
            // 17..31.
            pinHidingArray.set(0, HidingArray.HEX(panLength - 12));
            index = 1;
            for (int i = 0; i < panLength;) {
                pinHidingArray.set(index++, pan.charAt(i++));
            }

            HidingArray.copy(fillZeros(32 - index), 0, pinHidingArray, index, 32 - index);
        }

        final HidingArray<Byte> panByteArray = hexStrToByteArr(pinHidingArray);
        pinHidingArray.muddle();

        // Passed as the iv argument of both encryptECB calls.
        final Integer iv = -1;

        // The SPIN key is decrypted from its stored string again for each encryption call. The
        // first pass encrypts the plain PIN block.
        final byte[] enPinByteArr = H_AES.encryptECB(pinByteArray, pinByteArray.size(), androidCypher.getDecryptedKey(context, EncryptionUtils.getSPINKeyStr(context)), iv);
        pinByteArray.muddle();

        // execute XOR
        final HidingArray<Byte> pinBlock = HidingArray.instance(OnlinePinEntryHandlerAES::randomByteSecond, 16).random(random).build();
        // The XOR with the PAN block ties the encrypted PIN to the card number before the second
        // encryption.
        for (int i = 0; i < 16; i++) {
            pinBlock.set(i, (byte) (enPinByteArr[i] ^ panByteArray.get(i)));
        }
        random.nextBytes(enPinByteArr);
        panByteArray.muddle();

        // The second AES-ECB pass under the same SPIN key produces the returned 16-byte enciphered
        // PIN block.
        final byte[] enPinBlockAES = H_AES.encryptECB(pinBlock, pinBlock.size(), androidCypher.getDecryptedKey(context, EncryptionUtils.getSPINKeyStr(context)), iv);
        pinBlock.muddle();

        return enPinBlockAES;
    }
}
