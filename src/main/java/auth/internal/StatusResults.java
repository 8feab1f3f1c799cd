package auth.internal;

import com.google.android.gms.common.api.Status;

import annotations.Keep;
import api.StatusResult;
import api.StatusResultWithFlag;
import nullness.NonNull2;

@Keep
public class StatusResults {
    @NonNull2
    @Keep
    public static StatusResult fromStatus(@NonNull2 Status status) {
        // Statuses with a resolution become StatusResultWithFlag with flag 0; all others a plain
        // StatusResult.
        if (status.hasResolution()) {
            StatusResultWithFlag withFlag = new StatusResultWithFlag(status, 0);
            return withFlag;
        } else {
            StatusResult plain = new StatusResult(status);
            return plain;
        }
    }
}
