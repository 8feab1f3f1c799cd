/*
 * Static factory that wraps a Status in an ApiException, picking the subtype from the status
 * itself.
 */
package auth.internal;

import com.google.android.gms.common.api.Status;

import androidx.annotation.Keep;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import org.jetbrains.annotations.NotNull;

@Keep
public class StatusResults {
    /**
     * Never returns null; both branches construct a new exception.
     */
    @NotNull
    @Keep
    public static ApiException fromStatus(@NotNull Status status) {
        // Statuses with a resolution become a ResolvableApiException; all others a plain
        // ApiException.
        if (status.hasResolution()) {
            return new ResolvableApiException(status);
        } else {
            return new ApiException(status);
        }
    }
}
