/*
 * Converts a failed Status into an exception. The message is the status's own message, or the
 * CommonStatusCodes name of its code when the status has none.
 */
package api.error;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.StatusExceptionMapper;

/**
 * Maps a status to an exception: code 8 gives {@link ApiException}, any other code
 * {@link ApiFailureException}.
 */
@KeepForSdk
public class StatusExceptionConverter implements StatusExceptionMapper {
    @Override
    public Exception getException(Status status) {
        if (status.getStatusCode() == 8) {
            return new ApiException(messageOf(status));
        }
        return new ApiFailureException(messageOf(status), 0);
    }

    private static String messageOf(Status status) {
        String message = status.getStatusMessage();
        // An empty message would make the ApiException constructors throw. So an empty message,
        // like a null one, falls back to the code's text.
        if (message == null || message.isEmpty()) {
            return CommonStatusCodes.getStatusCodeString(status.getStatusCode());
        }
        return message;
    }
}
