package bluetooth.session;

/**
 * What a session command gives back: returnCode (0 when the command ran), the card type (0 swipe,
 * 1 chip, 3 tap, -1 unknown) and the card, PIN, MAC and PSAM data the command produced, as bytes.
 */
public class CommandReturn {
    public int returnCode;
    public int cardType;
    public byte[] cardNo;
    public byte[] expiryDate;
    public byte[] cardSerial;
    public byte[] track2;
    public byte[] track3;
    public byte[] icData;
    public byte[] mac;
    public byte[] psamNo;
    public byte[] psamRandom;
    public byte[] psamPin;
    public String ksn;
    public byte verifyResult;

    public CommandReturn(int returnCode) {
        this.returnCode = returnCode;
    }
}
