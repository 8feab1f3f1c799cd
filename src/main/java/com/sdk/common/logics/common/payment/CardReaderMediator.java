package com.sdk.common.logics.common.payment;

/**
 * Brings the card reader back after a read error or at the end of a transaction.
 */
public interface CardReaderMediator {

    void handleCardReaderError(String errorCode);
}
