/*
 * Field-less TerminalMessage subtype; Lombok's @ToString prints no fields, and copy() relies on
 * the superclass copy constructor.
 */
package com.sdk.common.messages.terminal;

import lombok.NoArgsConstructor;
import lombok.ToString;

@ToString
@NoArgsConstructor
public class SetLocaleMessage extends TerminalMessage {

    public SetLocaleMessage(SetLocaleMessage message) {
        super(message);
    }

    @Override
    public TerminalMessage copy() {
        return new SetLocaleMessage(this);
    }
}
