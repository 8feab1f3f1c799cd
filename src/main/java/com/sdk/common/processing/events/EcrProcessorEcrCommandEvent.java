/*
 * Event object wrapping one EcrCommand, with Lombok-generated getter, setter and toString; the
 * command can be replaced after construction.
 */
package com.sdk.common.processing.events;

import app.command.EcrCommand;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
public class EcrProcessorEcrCommandEvent {

    @Setter
    @Getter
    private EcrCommand ecrCommand;

    public EcrProcessorEcrCommandEvent(EcrCommand ecrCommand) {
        this.ecrCommand = ecrCommand;
    }

}
