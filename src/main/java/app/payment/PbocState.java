/*
 * Reports a PBOC state, error code and error description as Intent extras. The setters return
 * this, so all three can be chained when building a state.
 */
package app.payment;

import android.content.Intent;

public class PbocState extends IntentWrapper {
    public static final String PBOC_STATE_KEY = "pboc_state";
    public static final String PBOC_ERROR_CODE_KEY = "pboc_error_code";
    public static final String PBOC_ERROR_DESCRIPTION_KEY = "pboc_error_description";

    public PbocState() {
        super(new Intent());
    }

    public int getPbocErrorCode() {
        // With no error code stored this returns 143 rather than 0, so an unset code is not read
        // as zero.
        return intent.getIntExtra(PBOC_ERROR_CODE_KEY, 143);
    }

    public String getPbocErrorDescription() {
        return intent.getStringExtra(PBOC_ERROR_DESCRIPTION_KEY);
    }

    public String getPbocState() {
        // Returns null when no state string was set.
        return intent.getStringExtra(PBOC_STATE_KEY);
    }

    public PbocState setPbocErrorCode(int errorCode) {
        intent.putExtra(PBOC_ERROR_CODE_KEY, errorCode);
        return this;
    }

    public PbocState setPbocErrorDescription(String description) {
        intent.putExtra(PBOC_ERROR_DESCRIPTION_KEY, description);
        return this;
    }

    public PbocState setPbocState(String state) {
        intent.putExtra(PBOC_STATE_KEY, state);
        return this;
    }

    public PbocState(Intent intent) {
        super(intent);
    }
}
