/*
 * Pairs a numeric error value with the module it belongs to and a string code; CommonError
 * supplies these for the common module.
 */
package app.error;

public interface ErrorCode {

    int getValue();

    enum CommonError implements ErrorCode {
        ERROR_OK(0),
        ERROR_NO_MEMORY(1),
        ERROR_NO_SUPPORT(2),
        ERROR_INVALID_ARG(3),
        ERROR_PROCESSING(5),
        ERROR_EXECUTE_WRONG_END_TRX(6),
        ERROR_EXECUTE_REFRESH_CMD(7),
        ERROR_USER_CANCELLED(2000),
        ERROR_USER_TIMEOUT(2002),
        ERROR_REFRESH_READ_CARD(2004),
        ERROR_COMMAND_NOT_SUPPORTED(2010),
        ERROR_ACTIVITY_IS_NULL(2020);

        public final int value;


        CommonError(final int value) {
            this.value = value;
        }

        /**
         * Builds a new array of all twelve constants, in declaration order, on each call.
         */
        public static CommonError[] allErrors() {
            return new CommonError[]{ERROR_OK, ERROR_NO_MEMORY, ERROR_NO_SUPPORT, ERROR_INVALID_ARG, ERROR_PROCESSING, ERROR_EXECUTE_WRONG_END_TRX, ERROR_EXECUTE_REFRESH_CMD, ERROR_USER_CANCELLED, ERROR_USER_TIMEOUT, ERROR_REFRESH_READ_CARD, ERROR_COMMAND_NOT_SUPPORTED, ERROR_ACTIVITY_IS_NULL};
        }

        public String valueText() {
            return String.valueOf(this.value);
        }

        /**
         * Unlike valueText, includes the module by multiplying its code by 1000 and adding the
         * value, so ERROR_INVALID_ARG yields the module code times 1000, plus 3.
         */
        public String code() {
            return String.valueOf(ModuleCode.MODULE_COMMON.code * 1000 + this.value);
        }

        public ModuleCode getModuleCode() {
            return ModuleCode.MODULE_COMMON;
        }

        public int getValue() {
            return this.value;
        }
    }


    public String code();

    ModuleCode getModuleCode();
}
