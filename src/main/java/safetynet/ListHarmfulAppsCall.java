package safetynet;

import android.os.RemoteException;

import api.ApiDefinition;
import calls.ApiCall;
import impl.SafetyNetService;
import impl.SafetyNetServiceClient;
import tasks.TaskCompletionSource;

public final class ListHarmfulAppsCall extends ApiCall {
    public ListHarmfulAppsCall(SafetyNetApiClient safetyNetApiClient) {
    }

    /**
     * The task completes through ListHarmfulAppsCallback when the service reports a status, not
     * when this method returns.
     */
    @Override
    public final void execute(ApiDefinition.AnyClient anyClient, TaskCompletionSource taskCompletionSource) throws RemoteException {
        ((SafetyNetService) ((SafetyNetServiceClient) anyClient).getService()).listHarmfulApps(new ListHarmfulAppsCallback(this, taskCompletionSource));
    }

    public ListHarmfulAppsCall() {
    }
}
