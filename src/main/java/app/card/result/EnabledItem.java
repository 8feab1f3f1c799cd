/*
 * Result with one enabled boolean plus the inherited error header.
 */
package app.card.result;

public class EnabledItem extends BaseBean {
	public boolean enabled;
}
