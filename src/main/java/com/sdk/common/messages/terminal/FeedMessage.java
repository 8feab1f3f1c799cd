/*
 * Field-less TerminalMessage subtype whose copy() just wraps the superclass copy constructor.
 */
package com.sdk.common.messages.terminal;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class FeedMessage extends TerminalMessage {

    public FeedMessage(FeedMessage message) {
        super(message);
    }

    @Override
    public TerminalMessage copy() {
        return new FeedMessage(this);
    }
}
