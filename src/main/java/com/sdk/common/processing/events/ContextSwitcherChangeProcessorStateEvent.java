/*
 * Event object carrying one running flag; Lombok generates isRunning(), setRunning() and toString
 * for the boolean field.
 */
package com.sdk.common.processing.events;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
public class ContextSwitcherChangeProcessorStateEvent {

    @Setter
    @Getter
    private boolean isRunning;

    public ContextSwitcherChangeProcessorStateEvent(boolean isRunning) {
        this.isRunning = isRunning;
    }

}
