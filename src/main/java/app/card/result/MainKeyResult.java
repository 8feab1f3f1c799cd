package app.card.result;

/**
 * Answer of a main-key (KEK) load: header is the status of the exchange; success tells whether
 * the reader kept the key (its check value matched).
 */
public class MainKeyResult extends BaseBean {
	public boolean success;
}
