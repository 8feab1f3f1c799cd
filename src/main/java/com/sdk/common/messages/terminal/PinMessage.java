/*
 * Field-less TerminalMessage subtype; copy() passes itself to the superclass copy constructor.
 */
package com.sdk.common.messages.terminal;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class PinMessage extends TerminalMessage {


    public PinMessage(PinMessage message) {
        super(message);
    }

    @Override
    public TerminalMessage copy() {
        return new PinMessage(this);
    }
}
