/*
 * TerminalMessage subtype with no state of its own; copy() rebuilds it through the superclass copy
 * constructor.
 */
package com.sdk.common.messages.terminal;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class HelloMessage extends TerminalMessage {

    @Override
    public TerminalMessage copy() {
        return new HelloMessage(this);
    }

    public HelloMessage(HelloMessage message) {
        super(message);
    }
}
