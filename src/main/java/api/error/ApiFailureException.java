package api.error;

import androidx.annotation.NonNull;

/**
 * Exception created for a failed status whose code is not 8.
 */
public class ApiFailureException extends ApiException {
    /**
     * Delegates to ApiException, so an empty message is rejected here too.
     */
    public ApiFailureException(@NonNull String detailMessage) {
        super(detailMessage);
    }

    // The int argument is not used; it only selects this constructor.
    public ApiFailureException(String detailMessage, int ignored) {
        super(detailMessage);
    }
}
