package model;

/**
 * The kernel's PIN entry prompt: PAN, allowed PIN lengths, bypass flag (0 = bypass allowed) and tries left.
 */
public class PinInfo {
    public String pan;
    public int minLength;
    public int maxLength;
    public int bypassFlag;
    public int tryCount;

    public PinInfo(int i) {}

    public int getBypassFlag() { return bypassFlag; }
    public int getTryCount() { return tryCount; }
}
