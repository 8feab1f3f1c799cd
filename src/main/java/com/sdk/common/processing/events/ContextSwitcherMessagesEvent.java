/*
 * Event object wrapping one TerminalMessage, with Lombok-generated getter, setter and toString, so
 * a terminal message can travel as an event.
 */
package com.sdk.common.processing.events;

import com.sdk.common.messages.terminal.TerminalMessage;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
public class ContextSwitcherMessagesEvent {

    @Setter
    @Getter
    private TerminalMessage message;

    public ContextSwitcherMessagesEvent(TerminalMessage message) {
        this.message = message;
    }

}
