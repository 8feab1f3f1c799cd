/*
 * Receipt kinds: plain text, QR code, or cached electronic signature.
 */
package lefu.api;

public enum ReceiptType {
    TEXT, QRCODE, ELEC_SIGN_CACHE;
}
