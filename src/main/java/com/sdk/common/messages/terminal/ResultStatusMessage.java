/*
 * GoOnlineMessageSwitcher subtype with no fields of its own; copy() duplicates it through the
 * superclass copy constructor.
 */
package com.sdk.common.messages.terminal;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class ResultStatusMessage extends GoOnlineMessageSwitcher {

    public ResultStatusMessage(ResultStatusMessage message) {
        super(message);
    }

    @Override
    public TerminalMessage copy() {
        return new ResultStatusMessage(this);
    }
}
