/*
 * Result with one ok boolean plus the inherited error header.
 */
package app.card.result;

public class FlagItem extends BaseBean {
	public boolean ok;
}
