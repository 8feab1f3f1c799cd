/*
 * Result holding one CardDecision value plus the inherited error header.
 */
package app.card.result;

import app.qrcode.PosConstants;

public class KeyInfo2 extends BaseBean {
	public PosConstants.CardDecision info;
}
