package com.sdk.common.messages.terminal.tap2phone;

import com.sdk.common.messages.terminal.BeginEmvTransactionMessage;

/**
 * What the native EMV begin step hands back to BeginEmvTransactionLoader: the reply message.
 */
public class BeginEmvTransactionResult {

    private BeginEmvTransactionMessage message = new BeginEmvTransactionMessage();

    public BeginEmvTransactionMessage getMessage() {
        return message;
    }

    public void setMessage(BeginEmvTransactionMessage message) {
        this.message = message;
    }
}
