package com.torrovik.asap.protocol;

/**
 * SETDATAEXCHANGE response: carries no fields; the status travels in the response tail.
 */
public class SetDataExchangeResponse {

    public SetDataExchangeResponse() {
    }
}
