/*
 * Result pairing an enabled boolean with a byte array and header.
 */
package app.card.result;

public class EnabledBytes extends BaseBean {
	public boolean enabled;
	public byte[] data;
}
