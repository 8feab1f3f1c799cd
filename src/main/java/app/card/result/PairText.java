/*
 * Result holding two strings plus the inherited error header.
 */
package app.card.result;

public class PairText extends BaseBean {
	public String first;
	public String second;
}
