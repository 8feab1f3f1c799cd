/*
 * TerminalMessage subtype with no fields of its own; copy() duplicates it through the superclass
 * copy constructor.
 */
package com.sdk.common.messages.terminal;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class SimpleMessage extends TerminalMessage {
    @Override
    public TerminalMessage copy() {
        return new SimpleMessage(this);
    }

    public SimpleMessage(SimpleMessage message) {
        super(message);
    }
}
