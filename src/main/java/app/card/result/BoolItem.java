/*
 * Result with one boolean flag plus the inherited error header.
 */
package app.card.result;

public class BoolItem extends BaseBean {
	public boolean flag;
}
