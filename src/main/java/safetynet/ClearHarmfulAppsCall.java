package safetynet;

import android.os.RemoteException;

import api.ApiDefinition;
import calls.ApiCall;
import impl.SafetyNetService;
import impl.SafetyNetServiceClient;
import tasks.TaskCompletionSource;

public final class ClearHarmfulAppsCall extends ApiCall {
    public ClearHarmfulAppsCall(SafetyNetApiClient safetyNetApiClient) {
    }

    /**
     * The cast throws ClassCastException unless anyClient is a SafetyNetServiceClient whose
     * service is a SafetyNetService.
     */
    @Override
    public final void execute(ApiDefinition.AnyClient anyClient, TaskCompletionSource taskCompletionSource) throws RemoteException {
        ((SafetyNetService) ((SafetyNetServiceClient) anyClient).getService()).clearHarmfulApps();
    }

    public ClearHarmfulAppsCall() {
    }
}
