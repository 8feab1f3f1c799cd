/*
 * Result with one text string plus the inherited error header.
 */
package app.card.result;

public class NameItem extends BaseBean {
	public String text;
}
