/*
 * TerminalMessage subtype without fields, so copy() needs only the superclass copy constructor to
 * duplicate it.
 */
package com.sdk.common.messages.terminal;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class DeviceMessage extends TerminalMessage {

    @Override
    public TerminalMessage copy() {
        return new DeviceMessage(this);
    }

    public DeviceMessage(DeviceMessage message) {
        super(message);
    }
}
