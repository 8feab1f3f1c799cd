/*
 * Event object wrapping one CodedException, with Lombok-generated getter, setter and toString, so
 * the exception can be passed on as an event.
 */
package com.sdk.common.processing.events;

import app.error.CodedException;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
public class TerminalFragmentLogicHandleExceptionEvent {

    @Setter
    @Getter
    private CodedException exception;

    public TerminalFragmentLogicHandleExceptionEvent(CodedException exception) {
        this.exception = exception;
    }

}
