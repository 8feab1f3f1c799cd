/*
 * Event object carrying one IdleMode value, INTENT or NO_INTENT, with Lombok getter, setter and
 * toString; the value can be replaced after construction.
 */
package com.sdk.common.processing.events;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
public class ContextSwitcherIdleModeEvent {

    public enum IdleMode { INTENT, NO_INTENT }

    @Setter
    @Getter
    private IdleMode idleMode;

    public ContextSwitcherIdleModeEvent(IdleMode idleMode) {
        this.idleMode = idleMode;
    }

}
