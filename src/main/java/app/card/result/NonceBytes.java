/*
 * Result whose nonce starts as eight zero bytes rather than null.
 */
package app.card.result;

public class NonceBytes extends BaseBean {
	public byte[] nonce = new byte[8];
}
