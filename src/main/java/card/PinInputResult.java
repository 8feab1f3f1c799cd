package card;

import app.qrcode.PosConstants;

/**
 * One poll of the pin pad during PIN entry: what happened (a digit typed, OK, cancel, failure),
 * the PIN typed so far and its length.
 */
public class PinInputResult {
    public PosConstants.PinPromptResult result;
    public String pinBuf;
    public int pinLength;
}
