/*
 * Result pairing a byte code with a label string and header.
 */
package app.card.result;

public class StringCode extends BaseBean {
	public byte code;
	public String label;
}
