/*
 * Carries only inherited TerminalMessage state; copy() produces a new DisplayMessage through the
 * superclass copy constructor.
 */
package com.sdk.common.messages.terminal;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class DisplayMessage extends TerminalMessage {

    public DisplayMessage(DisplayMessage message) {
        super(message);
    }

    @Override
    public TerminalMessage copy() {
        return new DisplayMessage(this);
    }
}
