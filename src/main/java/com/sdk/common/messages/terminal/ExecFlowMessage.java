/*
 * FlowMessage subtype that is also typed as FinishMessage2; copying goes through FlowMessage,
 * which shares the details reference and needs a non-null source.
 */
package com.sdk.common.messages.terminal;

import lombok.NoArgsConstructor;
import lombok.ToString;

@ToString
@NoArgsConstructor
public class ExecFlowMessage extends FlowMessage implements FinishMessage2 {

    @Override
    public TerminalMessage copy() {
        return new ExecFlowMessage(this);
    }

    public ExecFlowMessage(ExecFlowMessage message) {
        super(message);
    }
}
