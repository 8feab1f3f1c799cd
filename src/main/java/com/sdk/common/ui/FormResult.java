/*
 * Holds one form control's outcome: the control id, the entered value, an error code string and
 * three flags. There are no setters. The constructors chain, each longer one adding a field to the
 * shorter one; the timeout-only constructor leaves the other fields null or false. copy builds a
 * new instance with the same field values.
 */
package com.sdk.common.ui;

public class FormResult {
    private String idControl;
    private String value;
    private String errorCode;
    private boolean canIgnoreValidation;
    private boolean expiredTimeout;
    private boolean secure;

    public FormResult() {
    }

    /**
     * Marks a result produced by a timeout; the id, value and error code stay null.
     */
    public FormResult(boolean expiredTimeout) {
        this.expiredTimeout = expiredTimeout;
    }

    public FormResult(String idControl, String value, String errorCode) {
        this.idControl = idControl;
        this.value = value;
        this.errorCode = errorCode;
    }

    public FormResult(String idControl, String value, String errorCode, boolean secure) {
        this(idControl, value, errorCode);
        this.secure = secure;
    }

    public FormResult(String idControl, String value, String errorCode,
                      boolean secure, boolean canIgnoreValidation) {
        this(idControl, value, errorCode, secure);
        this.canIgnoreValidation = canIgnoreValidation;
    }

    public String getErrorCode() {
        return errorCode;
    }

    /**
     * Parses the error code as a decimal int. A null or non-numeric code such as "E12" yields -1,
     * which cannot be told apart from a literal "-1".
     */
    public int getErrorCodeInt() {
        try{
            return Integer.parseInt(errorCode);
        }catch (Exception ex) {
            return -1;
        }
    }

    public String getIdControl() {
        return idControl;
    }

    public String getValue() {
        return value;
    }

    public boolean isCanIgnoreValidation() {
        return canIgnoreValidation;
    }

    public boolean isExpiredTimeout() {
        return expiredTimeout;
    }

    public boolean isSecure() {
        return secure;
    }

    public FormResult copy() {
        FormResult formResult = new FormResult(idControl, value, errorCode, secure, canIgnoreValidation);
        // No constructor takes expiredTimeout together with the other fields, so it is copied by
        // direct assignment. Without this line, copies would have it reset to false.
        formResult.expiredTimeout = expiredTimeout;
        return formResult;
    }

    @Override
    public String toString() {
        return "FormResult(idControl=" + getIdControl() + ", value=" + getValue() + ", errorCode=" +
         getErrorCode() + ", canIgnoreValidation=" + isCanIgnoreValidation() + ", expiredTimeout=" +
         isExpiredTimeout() + ", secure=" + isSecure() + ")";
    }
}
