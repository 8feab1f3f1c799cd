package auth.internal;

import com.google.android.gms.common.api.Status;

import androidx.annotation.Keep;
import api.StatusResult;
import api.StatusResultWithFlag;
import org.jetbrains.annotations.NotNull;

@Keep
public class StatusResults {
    @NotNull
    @Keep
    public static StatusResult fromStatus(@NotNull Status status) {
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
