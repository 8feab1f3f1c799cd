/*
 * Shared status for every reply type. It stores the success flag and error reason as ints and
 * converts them to boolean and ErrorReason2 on access.
 */
package app.response;

public class Response2 {
    public String errorMessage;
    /**
     * Defaults to 4, the OTHER_ERROR code, until setErrorReason runs.
     */
    public int errorReason = ErrorReason2.OTHER_ERROR.code;
    public int opCode;
    public int success;

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public ErrorReason2 getErrorReason() {
        return ErrorReason2.fromCode(this.errorReason);
    }

    public int getOpCode() {
        return this.opCode;
    }

    /**
     * True only for exactly 1, so 0, 2 or -1 all read as false.
     */
    public boolean isSuccess() {
        return this.success == 1;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * A null argument throws NullPointerException.
     */
    public void setErrorReason(ErrorReason2 errorReason) {
        this.errorReason = errorReason.code;
    }

    public void setOpCode(int opCode) {
        this.opCode = opCode;
    }

    public void setSuccess(boolean success) {
        this.success = success ? 1 : 0;
    }

    public String toString() {
        return "Response(success=" + this.success + ", errorReason=" + getErrorReason() + ", errorMessage=" + getErrorMessage() + ", opCode=" + getOpCode() + ")";
    }
}
