/*
 * Coded card reader exception whose message key is CARDREADER_MSG_ERROR_ plus the constant name,
 * so APDU_ERROR gives CARDREADER_MSG_ERROR_APDU_ERROR.
 */
package com.torrovik.cardterminal.hal.exception.cardreader;

import app.error.CodedException;

public class CardReaderErrorException extends CodedException {

    public CardReaderErrorException(final CardReaderErrors errors) {
        super(errors, "CARDREADER_MSG_ERROR_" + errors.name());
    }

}
