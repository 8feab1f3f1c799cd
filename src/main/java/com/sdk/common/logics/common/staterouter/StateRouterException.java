/*
 * CodedException for router failures; the three constructors pass the error code, with an optional
 * message and cause, straight to the superclass.
 */
package com.sdk.common.logics.common.staterouter;

import app.error.CodedException;
import app.error.ErrorCode;

public class StateRouterException extends CodedException {

    public StateRouterException(ErrorCode code, String message) {
        super(code, message);
    }

    public StateRouterException(ErrorCode code, String message, Throwable throwable) {
        super(code, message, throwable);
    }

    public StateRouterException(ErrorCode code) {
        super(code);
    }

}
