/*
 * Holds a certificate entry: a 10-byte name, mode and flag bytes, and fixed arrays for a 32-byte
 * private key, a 4-byte exponent and a 32-byte public key. Each array setter copies up to its
 * array size into the existing array, keeps any tail bytes from earlier writes and shares the
 * index field as its loop counter; every setter returns 0.
 */
package apdu;

/// Declares the fields of a data structure.
public class CertificateData {
    public byte[] certName = new byte[10];

    public byte mode;

    public byte[] privateKey = new byte[32];

    public byte[] exponent = new byte[4];

    public byte[] publicKey = new byte[32];

    public byte flag;

    public int index;

    public int setFlag(byte value) {
        flag = value;
        ;
        return 0;
    }

    public int setCertName(byte[] bytes) {
        // Writes the input length to standard error before copying; a null input fails here with a
        // NullPointerException.
        System.err.println("CertName.length"+ ": "+bytes.length+"\n");
        for (index = 0; ((index < 10) && (index < bytes.length)); index++) {
            certName[index] = bytes[index];
        }
        ;
        return 0;
    }

    public byte[] getCertName() {
        return certName;
    }

    public int setMode(byte value) {
        mode = value;
        ;
        return 0;
    }

    public int setExponent(byte[] bytes) {
        for (index = 0; ((index < 4) && (index < bytes.length)); index++) {
            exponent[index] = bytes[index];
        }
        ;
        return 0;
    }

    public byte[] getExponent() {
        return exponent;
    }

    public byte getFlag() {
        return flag;
    }

    public int setPublicKey(byte[] bytes) {
        for (index = 0; ((index < 32) && (index < bytes.length)); index++) {
            publicKey[index] = bytes[index];
        }
        ;
        return 0;
    }

    public byte getMode() {
        return mode;
    }

    public int setPrivateKey(byte[] bytes) {
        for (index = 0; ((index < 32) && (index < bytes.length)); index++) {
            privateKey[index] = bytes[index];
        }
        ;
        return 0;
    }

    public byte[] getPublicKey() {
        return publicKey;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getPrivateKey() {
        return privateKey;
    }
}
