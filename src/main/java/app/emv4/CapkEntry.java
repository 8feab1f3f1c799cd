/*
 * Carries a key's index, exponent, modulus and checksum, plus capability and state flags, as plain
 * fields with paired setters and getters, and checks nothing itself. The four flags that start
 * true keep that value until a setter or a direct field write changes them, and so does offline,
 * which starts false.
 */
package app.emv4;

public class CapkEntry {

    public byte index;
    /**
     * The byte-array setters store the caller's reference, not a copy, so editing the passed array
     * later also changes this entry.
     */
    public byte[] exponent;
    public byte[] modulus;
    public byte[] checksum;
    public boolean sdaSupported = true;
    public boolean ddaSupported = true;
    public boolean cdaSupported = true;
    public boolean tested = true;
    /**
     * Unlike the other flags, this one has no initializer and so keeps Java's default of false.
     */
    public boolean offline;
    public boolean valid = true;
    public byte[] certificate;

    public void setIndex(byte index) {
        this.index = index;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public void setCertificate(byte[] certificate) {
        this.certificate = certificate;
    }

    public byte[] getCertificate() {
        return certificate;
    }

    public byte getIndex() {
        return index;
    }

    public void setCdaSupported(boolean cdaSupported) {
        this.cdaSupported = cdaSupported;
    }

    public void setExponent(byte[] exponent) {
        this.exponent = exponent;
    }

    public void setDdaSupported(boolean ddaSupported) {
        this.ddaSupported = ddaSupported;
    }

    public void setModulus(byte[] modulus) {
        this.modulus = modulus;
    }

    public byte[] getExponent() {
        return exponent;
    }

    public void setSdaSupported(boolean sdaSupported) {
        this.sdaSupported = sdaSupported;
    }

    public void setChecksum(byte[] checksum) {
        this.checksum = checksum;
    }

    public byte[] getModulus() {
        return modulus;
    }

    public void setTested(boolean tested) {
        this.tested = tested;
    }

    public byte[] getChecksum() {
        return checksum;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public boolean isOffline() {
        return offline;
    }

    public boolean isCdaSupported() {
        return cdaSupported;
    }

    public boolean isDdaSupported() {
        return ddaSupported;
    }

    public boolean isSdaSupported() {
        return sdaSupported;
    }

    public boolean isTested() {
        return tested;
    }

    public boolean isValid() {
        return valid;
    }
}
