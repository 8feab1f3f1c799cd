/*
 * Result pairing a byte code with a text string and header.
 */
package app.card.result;

public class LabelCode extends BaseBean {
	public byte code;
	public String text;
}
