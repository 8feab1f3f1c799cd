// Stand-in for the StatusConverter that Play services' PendingResultUtil holds (internal to play-services-base,
// served only under an obfuscated name): turns a failed Status into the exception a task fails with.
package auth.internal;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

public final class EmptyStatusFactory implements PendingResults.StatusResultFactory {

    public EmptyStatusFactory(int ignored) {
    }

    @Override
    public ApiException createResult(Status status) {
        return StatusResults.fromStatus(status);
    }
}
