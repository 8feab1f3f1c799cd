/*
 * Flow-module exception whose only constructor sets the message to "FLOW_MSG_ERROR_" followed by
 * the combined error code, so callers pass just a code. Its enum uses values 0, 1 and 4 in the
 * same module as FlowDefinitionErrorCode's 2 and 3. Because code() computes module code times 1000
 * plus value, the two enums never produce the same code.
 */
package com.sdk.common.processing.exceptions;

import app.error.ErrorCode;
import app.error.ModuleCode;

public class ProcessingException extends ProcessingRuntimeException {

    public ProcessingException(ErrorCode errorCode) {
        super(errorCode, "FLOW_MSG_ERROR_" + errorCode.code());
    }

    public enum ProcessingErrorCode implements ErrorCode {

        ERROR_COMMAND_IS_NULL(0),
        UNDEFINE_CONTEXT_TYPE(1),
        UNHANDLED_EXCEPTION(4);

        private final int code;

        ProcessingErrorCode(int code) {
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

        public String getStringValue() {
            return String.valueOf(code);
        }

        @Override
        public int getValue() {
            return code;
        }

    }

}
