/*
 * Abstract TerminalMessage base that adds one details object, which its copies share.
 */
package com.sdk.common.messages.terminal;

import app.command4.BaseFlowCommandDetails;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@NoArgsConstructor
public abstract class FlowMessage extends TerminalMessage {

    private BaseFlowCommandDetails details;

    public FlowMessage(FlowMessage message) {
        super(message);
        // The source must be non-null here, and the copy gets the same details object rather than
        // a new one.
        this.details = message.details;
    }
}
