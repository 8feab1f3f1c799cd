// Stand-in for the request helpers of Play services' SafetyNet client (inside play-services-safetynet, which no
// registry here serves): the attestation and harmful-apps-info calls that take an API key.
package impl;

import android.os.RemoteException;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import safetynet.SafetyNetClient;

public final class SafetyNetRequests {

    private SafetyNetRequests() {
    }

    public static PendingResult<SafetyNetClient.HarmfulAppsInfoResult> getHarmfulAppsInfo(GoogleApiClient apiClient,
            final String query, final int mode, final String apiKey, final int... types) {
        return apiClient.enqueue(new ServiceCall<SafetyNetClient.HarmfulAppsInfoResult>(apiClient) {
            @Override
            protected void call(SafetyNetService service, StatusCallbacks callbacks) throws RemoteException {
                service.getHarmfulAppsInfo(callbacks, query, mode, apiKey, types);
            }

            @Override
            protected SafetyNetClient.HarmfulAppsInfoResult createFailedResult(Status status) {
                return new SafetyNetResult(status);
            }
        });
    }

    public static PendingResult<SafetyNetClient.TokenResult> getAttestationToken(GoogleApiClient apiClient,
            final byte[] nonce, final String apiKey) {
        return apiClient.enqueue(new ServiceCall<SafetyNetClient.TokenResult>(apiClient) {
            @Override
            protected void call(SafetyNetService service, StatusCallbacks callbacks) throws RemoteException {
                service.attest(callbacks, nonce, apiKey);
            }

            @Override
            protected SafetyNetClient.TokenResult createFailedResult(Status status) {
                return new SafetyNetResult(status);
            }
        });
    }
}
