/*
 * Field-less TerminalMessage subtype; copying goes to the superclass copy constructor.
 */
package com.sdk.common.messages.terminal;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class KeyMessage extends TerminalMessage {

    @Override
    public TerminalMessage copy() {
        return new KeyMessage(this);
    }

    public KeyMessage(KeyMessage message) {
        super(message);
    }
}
