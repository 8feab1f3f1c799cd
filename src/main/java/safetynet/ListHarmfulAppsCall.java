/*
 * A TaskApiCall that hands a ListHarmfulAppsCallback to the service's listHarmfulApps. The task is
 * completed by that callback when the service reports a status, not inside doExecute.
 */
package safetynet;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.TaskApiCall;
import impl.SafetyNetServiceClient;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class ListHarmfulAppsCall extends TaskApiCall {
    public ListHarmfulAppsCall(SafetyNetApiClient safetyNetApiClient) {
    }

    @Override
    public final void doExecute(Api.AnyClient anyClient, TaskCompletionSource taskCompletionSource) throws RemoteException {
        ((SafetyNetServiceClient) anyClient).getService().listHarmfulApps(new ListHarmfulAppsCallback(this, taskCompletionSource));
    }

    public ListHarmfulAppsCall() {
    }
}
