/*
 * Event object wrapping one BaseCommand, with Lombok getter, setter and toString; it has the same
 * shape as ProcessorCommandEvent but is a separate type.
 */
package com.sdk.common.processing.events;

import app.command2.BaseCommand;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
public class EcrProcessorCommandEvent {

    @Setter
    @Getter
    private BaseCommand command;

    public EcrProcessorCommandEvent(BaseCommand command) {
        this.command = command;
    }

}
