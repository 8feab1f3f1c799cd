/*
 * TerminalMessage subtype with no fields; its Lombok @ToString prints no superclass state, and
 * copy() uses the superclass copy constructor.
 */
package com.sdk.common.messages.terminal;

import lombok.NoArgsConstructor;
import lombok.ToString;

@ToString
@NoArgsConstructor
public class PrintMessage extends TerminalMessage {
    @Override
    public TerminalMessage copy() {
        return new PrintMessage(this);
    }

    public PrintMessage(PrintMessage message) {
        super(message);
    }

}
