/*
 * Coded card reader exception built like CardReaderErrorException, with the message key
 * CARDREADER_MSG_ERROR_ plus the constant name.
 */
package com.torrovik.cardterminal.hal.exception.cardreader;

import app.error.CodedException;

public class CardReaderException extends CodedException {

    public CardReaderException(final CardReaderErrors errors) {
        super(errors, "CARDREADER_MSG_ERROR_" + errors.name());
    }

}
