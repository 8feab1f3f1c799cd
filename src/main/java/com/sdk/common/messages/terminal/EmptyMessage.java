/*
 * Field-less TerminalMessage subtype; Lombok's @ToString skips superclass fields by default, so it
 * prints just the class name with empty parentheses.
 */
package com.sdk.common.messages.terminal;

import lombok.NoArgsConstructor;
import lombok.ToString;

@ToString
@NoArgsConstructor
public class EmptyMessage extends TerminalMessage {

    @Override
    public TerminalMessage copy() {
        return new EmptyMessage(this);
    }

    public EmptyMessage(EmptyMessage message) {
        super(message);
    }
}
