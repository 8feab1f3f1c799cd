package app.card.result;

/**
 * Answer of a stored-transaction read: header is the status; success tells whether the reader
 * held a record, transactionInfo is that record.
 */
public class SyntheticMarker extends BaseBean {
	public boolean success;
	public String transactionInfo;
}
