/*
 * Event object wrapping one EcrResult, with Lombok-generated getter, setter and toString; the
 * result can be replaced after construction.
 */
package com.sdk.common.processing.events;

import com.sdk.common.entities.EcrResult;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
public class EcrProcessorEcrResultEvent {

    @Setter
    @Getter
    private EcrResult ecrResult;

    public EcrProcessorEcrResultEvent(EcrResult ecrResult) {
        this.ecrResult = ecrResult;
    }

}
