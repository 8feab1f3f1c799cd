/*
 * A TaskApiCall that invokes clearHarmfulApps on the connected service binder and then completes
 * its task.
 */
package safetynet;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.TaskApiCall;
import impl.SafetyNetServiceClient;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class ClearHarmfulAppsCall extends TaskApiCall {
    public ClearHarmfulAppsCall(SafetyNetApiClient safetyNetApiClient) {
    }

    @Override
    public final void doExecute(Api.AnyClient anyClient, TaskCompletionSource taskCompletionSource) throws RemoteException {
        ((SafetyNetServiceClient) anyClient).getService().clearHarmfulApps();
        // The task succeeds with null as soon as the binder call returns. A RemoteException leaves
        // doExecute before this line, so the task is not completed here.
        taskCompletionSource.setResult(null);
    }

    public ClearHarmfulAppsCall() {
    }
}
