/*
 * Wraps a single PIN block string under the JSON key PINBLOCK. Lombok supplies a one-argument
 * constructor taking it, and copy() duplicates the message through the copy constructor, which
 * leaves pinblock null when given null.
 */
package com.sdk.common.messages.terminal;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class EnterPinMessage extends TerminalMessage {
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("PINBLOCK")
    private String pinblock;

    public EnterPinMessage(EnterPinMessage message) {
        super(message);
        if (message == null) return;
        pinblock = message.pinblock;
    }

    @Override
    public TerminalMessage copy() {
        return new EnterPinMessage(this);
    }
}
