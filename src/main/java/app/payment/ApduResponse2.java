/*
 * A plain mutable holder for response bytes, an int status and a valid flag, with data starting as
 * null.
 */
package app.payment;

public class ApduResponse2 {
	public byte[] data = null;
	public int status;
	public boolean valid;
}
