/*
 * TerminalMessage subtype with no state of its own, so copying hands the whole job to the
 * TerminalMessage copy constructor.
 */
package com.sdk.common.messages.terminal;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class CommonMessage extends TerminalMessage {

    public CommonMessage(CommonMessage message) {
        super(message);
    }

    @Override
    public TerminalMessage copy() {
        return new CommonMessage(this);
    }
}
