/*
 * Holds session values: channel, version, sequence, state and parity bytes plus a 20-byte mac and
 * a 24-byte key. Both array setters copy into the existing arrays with index as loop counter, and
 * every setter returns 0.
 */
package apdu;

/// Declares the fields of a data structure.
public class SessionKeys {
    public byte channel;

    public byte[] mac = new byte[20];

    public byte version;

    public byte sequence;

    public byte state;

    public byte parity;

    public byte[] key = new byte[24];

    public int index;

    public byte getState() {
        return state;
    }

    public int setState(byte value) {
        state = value;
        ;
        return 0;
    }

    public int setKey(byte[] bytes) {
        // Copies exactly 24 bytes with no check on bytes.length, so the input must hold at least
        // 24; a shorter one throws ArrayIndexOutOfBoundsException after the bytes before it are
        // written.
        for (index = 0; (index < 24); index++) {
            key[index] = bytes[index];
        }
        ;
        return 0;
    }

    public int setChannel(byte value) {
        channel = value;
        ;
        return 0;
    }

    public int setMac(byte[] bytes) {
        // Same rule for the mac: the input must hold at least 20 bytes, and any extra bytes are
        // ignored.
        for (index = 0; (index < 20); index++) {
            mac[index] = bytes[index];
        }
        ;
        return 0;
    }

    public byte[] getKey() {
        return key;
    }

    public int setSequence(byte value) {
        sequence = value;
        ;
        return 0;
    }

    public byte[] getMac() {
        return mac;
    }

    public byte getChannel() {
        return channel;
    }

    public int setVersion(byte value) {
        version = value;
        ;
        return 0;
    }

    public byte getSequence() {
        return sequence;
    }

    public int setParity(byte value) {
        parity = value;
        ;
        return 0;
    }

    public byte getVersion() {
        return version;
    }

    public byte getParity() {
        return parity;
    }
}
