package app.card.result;

/**
 * Answer of a work-key load: header is the status of the exchange; success tells whether the
 * reader took the keys (their check values matched).
 */
public class WorkKeyResult extends BaseBean {
	public boolean success;
}
