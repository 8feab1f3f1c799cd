package model;

/**
 * One candidate application of the EMV kernel's candidate list, built by EmvCore/EmvL2 from the TLV entry the
 * kernel hands up (9F06, 50, 9F12, 87, 5F2D, 9F11).
 */
public class AppCandidate {
    public byte[] aid;
    public byte[] appLabel;
    public byte[] preferredName;
    public byte priority;
    public byte[] languagePreference;
    public byte issuerCodeTableIndex;

    public AppCandidate(int i) {}

    public byte[] getAid() { return aid; }
    public byte[] getAppLabel() { return appLabel; }
    public byte[] getPreferredName() { return preferredName; }
    public byte getPriority() { return priority; }
    public byte getIssuerCodeTableIndex() { return issuerCodeTableIndex; }
}
