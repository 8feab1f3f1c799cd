package model;

/**
 * The cardholder certificate (ID document) the kernel asks to verify.
 */
public class CertRequest {
    public String certType;
    public String certNumber;

    public CertRequest(int i) {}

    public String getCertType() { return certType; }
    public String getCertNumber() { return certNumber; }
}
