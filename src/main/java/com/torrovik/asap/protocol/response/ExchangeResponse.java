/*
 * Carries no annotated fields, and both constructors pass 0 to Response, so the request form
 * builds the same object as the empty form.
 */
package com.torrovik.asap.protocol.response;

import com.torrovik.asap.protocol.request.ExchangeRequest;

public class ExchangeResponse extends Response {
    public ExchangeResponse() {
        super(0);
    }

    public ExchangeResponse(ExchangeRequest request) {
        super(0);
    }

    @Override
    public String toString() {
        return "ExchangeResponse(" +
                ')';
    }
}
