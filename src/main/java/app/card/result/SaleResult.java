package app.card.result;

import app.qrcode.PosConstants;

/** Answer of a sale (EMV flow start): header is the status, result the card's decision. */
public class SaleResult extends BaseBean {
	public PosConstants.TransactionResult result;
}
