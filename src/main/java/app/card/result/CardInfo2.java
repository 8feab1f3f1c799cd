/*
 * Card result record; note starts empty and valid starts false, and every other reference field
 * starts null.
 */
package app.card.result;

import app.qrcode.PosConstants;

public class CardInfo2 extends BaseBean {
	public String name;
	public String holder;
	public String pan;
	public String expiry;
	public String track;
	public byte flag;
	public String note = "";
	public PosConstants.KeyLoadType type;
	public boolean valid = false;
	public String semDeviceNumber;

}
