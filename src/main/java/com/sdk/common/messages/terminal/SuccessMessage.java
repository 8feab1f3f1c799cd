/*
 * TerminalMessage subtype that reports no error in every case.
 */
package com.sdk.common.messages.terminal;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class SuccessMessage extends TerminalMessage {

    public SuccessMessage(SuccessMessage message) {
        super(message);
    }

    /**
     * Returns false whatever error code the message carries.
     */
    @Override
    public boolean hasError() { return false; }

    @Override
    public TerminalMessage copy() {
        return new SuccessMessage(this);
    }
}
