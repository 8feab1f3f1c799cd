/*
 * Result pairing a boolean flag with a byte array and header.
 */
package app.card.result;

public class StatusBytes extends BaseBean {
	public boolean flag;
	public byte[] data;
}
