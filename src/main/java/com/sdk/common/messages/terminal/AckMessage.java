/*
 * Message subtype of GoOnlineMessageSwitcher that adds no fields; copy() builds a duplicate
 * through the inherited copy constructor.
 */
package com.sdk.common.messages.terminal;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class AckMessage extends GoOnlineMessageSwitcher {

    public AckMessage(AckMessage message) {
        super(message);
    }

    @Override
    public TerminalMessage copy() {
        return new AckMessage(this);
    }
}
