/*
 * Carries response bytes, the two status words as strings, and card details.
 */
package lefu.api;

public class ApduResponse2 {

    public byte[] data;

    public String sw1;
    public String sw2;

    public String expiry;

    public String atr;

    public String cardNo;
}
