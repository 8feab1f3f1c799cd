/*
 * Wraps an RfCard so callers get plain return values instead of RemoteException: the card
 * operations forward to the remote call, print any RemoteException and return a fallback of false,
 * null or 0. authenticate also turns a numeric device id into eight key bytes before sending it.
 */
package app.rfcard;

import android.os.RemoteException;

import java.util.Objects;

public class RfCardWrapper {
    public final RfCard rfCard;

    public RfCardWrapper(RfCard rfCard) {
        // Fails at construction with NullPointerException, so the methods can call rfCard without
        // a null check.
        Objects.requireNonNull(rfCard);
        this.rfCard = rfCard;
    }

    /**
     * Reverses the array in place by swapping index i with length-1-i over the first half; for
     * length 5 the middle byte stays put, an empty array is unchanged, and null throws.
     */
    public final void reverseBytes(byte[] inputBytes) {
        int inputBytesLength = inputBytes.length;
        for (int i = 0; i < inputBytesLength / 2; ++i) {
            byte storedByte = inputBytes[i];
            inputBytes[i] = inputBytes[inputBytesLength - i - 1];
            inputBytes[inputBytesLength - i - 1] = storedByte;
        }
    }

    public boolean isCardPresent() {
        try {
            return rfCard.isCardPresent();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // False both when no card is present and when the remote call fails.
        return false;
    }

    public byte[] readBlock(byte block) {
        try {
            return rfCard.readBlock(block);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // null signals a failed call; a null array returned by the service looks the same.
        return null;
    }

    /**
     * Big-endian, most significant byte first: 0x0102030405060708L gives 01 02 03 04 05 06 07 08,
     * and each cast keeps only the low eight bits of its shift.
     */
    public final byte[] longToBytes(long l) {
        byte[] result = new byte[8];
        result[0] = (byte) (l >> 56);
        result[1] = (byte) (l >> 48);
        result[2] = (byte) (l >> 40);
        result[3] = (byte) (l >> 32);
        result[4] = (byte) (l >> 24);
        result[5] = (byte) (l >> 16);
        result[6] = (byte) (l >> 8);
        result[7] = (byte) l;
        return result;
    }

    public void halt() {
        try {
            rfCard.halt();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public boolean authenticate(long devId) {
        try {
            // The id is sent least significant byte first: the big-endian bytes are reversed, so
            // 0x0102030405060708L goes out as 08 07 06 05 04 03 02 01, with key type 0.
            byte[] nDeviceId = longToBytes(devId);
            reverseBytes(nDeviceId);
            return rfCard.authenticate(0, nDeviceId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    public byte[] transceive(byte[] bytes) {
        try {
            return rfCard.transceive(bytes);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getStatus() {
        try {
            return rfCard.getStatus();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Returns 0 when the remote call fails.
        return 0;
    }

    public boolean writeBlock(byte[] bytes) {
        try {
            return rfCard.authenticate(1, bytes);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    public byte[] reset() {
        try {
            return rfCard.reset();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }
}
