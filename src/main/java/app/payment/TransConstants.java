package app.payment;

/**
 * Status values of a transaction (TransState.setStatus).
 */
public class TransConstants {
    public static final int STATUS_IDLE = 0;
    /** The card is being prepared for the contact flow (qPBOC falls back to PBOC). */
    public static final int STATUS_CARD_PREP = 1;
}
