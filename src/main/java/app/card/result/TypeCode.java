/*
 * Result with one byte code plus the inherited error header.
 */
package app.card.result;

public class TypeCode extends BaseBean {
	public byte code;
}
