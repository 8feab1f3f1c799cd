/*
 * Bridges the service's status reply into a Task through the TaskCompletionSource given at
 * construction.
 */
package safetynet;

import com.google.android.gms.common.api.Status;

import com.google.android.gms.common.api.internal.TaskUtil;
import impl.StatusCallbacks;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class ListHarmfulAppsCallback extends StatusCallbacks {
    public final TaskCompletionSource callback;

    public ListHarmfulAppsCallback(ListHarmfulAppsCall listHarmfulAppsCall, TaskCompletionSource taskCompletionSource) {
        super(0);
        this.callback = taskCompletionSource;
    }

    @Override
    public final void onStatus(Status status) {
        // A successful status completes the task with a null result. A failed one fails the task
        // with an ApiException built from that status.
        TaskUtil.setResultOrApiException(status, null, this.callback);
    }
}
