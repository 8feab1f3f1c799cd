// Stand-in for the API calls of Play services' SafetyNet client (inside play-services-safetynet, which no registry
// here serves): a call queued on a GoogleApiClient that runs on the bound SafetyNet service and completes with the
// result the service answers, or with a failed result carrying its status.
package impl;

import android.os.RemoteException;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;

import safetynet.SafetyNetApis;

public abstract class ServiceCall<R extends Result> extends BaseImplementation.ApiMethodImpl<R, SafetyNetServiceClient> {

    protected ServiceCall(GoogleApiClient apiClient) {
        super(SafetyNetApis.API, apiClient);
    }

    /** Makes the call on the service; it answers through callbacks. */
    protected abstract void call(SafetyNetService service, StatusCallbacks callbacks) throws RemoteException;

    @Override
    protected void doExecute(SafetyNetServiceClient client) throws RemoteException {
        call(client.getService(), new StatusCallbacks(0) {
            @Override
            public void onStatus(Status status) {
                setResult(createFailedResult(status));
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onResult(Result result) {
                setResult((R) result);
            }
        });
    }
}
