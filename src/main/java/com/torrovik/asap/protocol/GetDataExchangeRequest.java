package com.torrovik.asap.protocol;

/**
 * GETDATAEXCHANGE request: carries no fields; the head alone asks the peer for the pending host
 * request.
 */
public class GetDataExchangeRequest {

    public GetDataExchangeRequest() {
    }
}
