/*
 * Result with one byte value plus the inherited error header.
 */
package app.card.result;

public class ByteItem extends BaseBean {
	public byte value;
}
