/*
 * Holds three byte arrays with plain setters and getters and does no encryption itself. Each
 * setter keeps the caller's array reference rather than a copy.
 */
package app.emv4;

public class CryptoBlock {

    public byte[] ciphertext;
    public byte[] plaintext;
    public byte[] nonce;

    public void setPlaintext(byte[] plaintext) {
        this.plaintext = plaintext;
    }

    public byte[] getPlaintext() {
        return plaintext;
    }

    public void setNonce(byte[] nonce) {
        this.nonce = nonce;
    }

    public byte[] getNonce() {
        return nonce;
    }

    public void setCiphertext(byte[] ciphertext) {
        this.ciphertext = ciphertext;
    }

    public byte[] getCiphertext() {
        return ciphertext;
    }
}
