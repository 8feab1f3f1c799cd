package safetynet;

import com.google.android.gms.common.api.Status;

import calls.TaskResults;
import impl.StatusCallbacks;
import tasks.TaskCompletionSource;

public final class ListHarmfulAppsCallback extends StatusCallbacks {
    public final TaskCompletionSource callback;

    public ListHarmfulAppsCallback(ListHarmfulAppsCall listHarmfulAppsCall, TaskCompletionSource taskCompletionSource) {
        super(0);
        this.callback = taskCompletionSource;
    }

    /**
     * Completes the task with the status and a null result, matching the Task<Void> that
     * listHarmfulApps returns.
     */
    @Override
    public final void onStatus(Status status) {
        TaskResults.complete(status, null, this.callback);
    }
}
