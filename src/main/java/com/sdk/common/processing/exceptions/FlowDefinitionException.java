/*
 * Exception raised with a flow-definition error code; ProcessingException turns the code into its
 * message. Its enum holds two codes in the flow module, and code() returns the module code times
 * 1000 plus the value, so ERROR_PARSE_FLOW yields the module's thousands plus 3.
 */
package com.sdk.common.processing.exceptions;

import app.error.ErrorCode;
import app.error.ModuleCode;

public class FlowDefinitionException extends ProcessingException {

    public FlowDefinitionException(ErrorCode errorCode) {
        super(errorCode);
    }

    public enum FlowDefinitionErrorCode implements ErrorCode {

        ERROR_HAS_NOT_FLOW_IN_DB(2),
        ERROR_PARSE_FLOW(3);

        private final int code;

        FlowDefinitionErrorCode(int code) {
            this.code = code;
        }

        @Override
        public String code() {
            return String.valueOf(this.getModuleCode().code * 1000 + this.getValue());
        }

        @Override
        public ModuleCode getModuleCode() {
            return ModuleCode.MODULE_FLOW;
        }

        /**
         * Bare value without the module part, e.g. "2" for ERROR_HAS_NOT_FLOW_IN_DB, unlike the
         * combined string from code().
         */
        public String getStringValue() {
            return String.valueOf(code);
        }

        @Override
        public int getValue() {
            return code;
        }

    }

}
