/*
 * Result wrapping one byte array plus the inherited error header.
 */
package app.card.result;

public class DataBytes extends BaseBean {
	public byte[] data;
}
