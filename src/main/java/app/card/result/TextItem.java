/*
 * Result with one text string plus the inherited error header.
 */
package app.card.result;

public class TextItem extends BaseBean {
	public String text;
}
