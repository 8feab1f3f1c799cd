package com.sdk.common.messages.terminal.tap2phone;

import com.sdk.common.messages.terminal.CompleteEmvTransactionMessage;

/**
 * What the native EMV completion step hands back to CompleteEmvTransactionLoader: the reply
 * message.
 */
public class CompleteEmvTransactionResult {

    private CompleteEmvTransactionMessage message = new CompleteEmvTransactionMessage();

    public CompleteEmvTransactionMessage getMessage() {
        return message;
    }

    public void setMessage(CompleteEmvTransactionMessage message) {
        this.message = message;
    }
}
