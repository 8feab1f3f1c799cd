// Stand-in for the implementation of Play services' SafetyNet API (inside play-services-safetynet, which no
// registry here serves): each call is queued on the GoogleApiClient and run on the bound SafetyNet service.
package impl;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.List;
import java.util.concurrent.TimeUnit;

import safetynet.SafetyNetApis;
import safetynet.SafetyNetClient;

public final class SafetyNetClientImpl implements SafetyNetClient {

    @Override
    public PendingResult<TokenResult> getAttestationToken(GoogleApiClient apiClient, byte[] data) {
        return SafetyNetRequests.getAttestationToken(apiClient, data, null);
    }

    @Override
    public PendingResult<HarmfulAppsInfoResult> getHarmfulAppsInfo(GoogleApiClient apiClient, String query, String apiKey, int... types) {
        return SafetyNetRequests.getHarmfulAppsInfo(apiClient, query, 3, apiKey, types);
    }

    @Override
    public PendingResult<HarmfulAppsInfoResult> getHarmfulAppsInfoList(GoogleApiClient apiClient, final List<Integer> list, final String apiKey) {
        return apiClient.enqueue(new ServiceCall<HarmfulAppsInfoResult>(apiClient) {
            @Override
            protected void call(SafetyNetService service, StatusCallbacks callbacks) throws RemoteException {
                service.getHarmfulAppsInfoList(callbacks, list, apiKey);
            }

            @Override
            protected HarmfulAppsInfoResult createFailedResult(Status status) {
                return new SafetyNetResult(status);
            }
        });
    }

    @Override
    public PendingResult<BooleanResult> getVerifyAppsEnabled(GoogleApiClient apiClient) {
        return apiClient.enqueue(new ServiceCall<BooleanResult>(apiClient) {
            @Override
            protected void call(SafetyNetService service, StatusCallbacks callbacks) throws RemoteException {
                service.enableVerifyApps(callbacks);
            }

            @Override
            protected BooleanResult createFailedResult(Status status) {
                return new SafetyNetResult(status);
            }
        });
    }

    /** Connects a client of its own for the question, waiting at most 3 s for each step; false when it fails. */
    @Override
    public boolean isHarmfulAppsCheckEnabled(Context context) {
        GoogleApiClient apiClient = new GoogleApiClient.Builder(context).addApi(SafetyNetApis.API).build();
        try {
            if (!apiClient.blockingConnect(3, TimeUnit.SECONDS).isSuccess()) {
                return false;
            }
            BooleanResult result = isVerifyAppsEnabled(apiClient).await(3, TimeUnit.SECONDS);
            return result != null && result.getStatus().isSuccess() && result.isEnabled();
        } finally {
            apiClient.disconnect();
        }
    }

    @Override
    public PendingResult<BooleanResult> isVerifyAppsEnabled(GoogleApiClient apiClient) {
        return apiClient.enqueue(new ServiceCall<BooleanResult>(apiClient) {
            @Override
            protected void call(SafetyNetService service, StatusCallbacks callbacks) throws RemoteException {
                service.isVerifyAppsEnabled(callbacks);
            }

            @Override
            protected BooleanResult createFailedResult(Status status) {
                return new SafetyNetResult(status);
            }
        });
    }

    @Override
    public PendingResult<HarmfulAppsListResult> listHarmfulApps(GoogleApiClient apiClient) {
        return apiClient.enqueue(new ServiceCall<HarmfulAppsListResult>(apiClient) {
            @Override
            protected void call(SafetyNetService service, StatusCallbacks callbacks) throws RemoteException {
                service.listHarmfulApps(callbacks);
            }

            @Override
            protected HarmfulAppsListResult createFailedResult(Status status) {
                return new HarmfulAppsList(status);
            }
        });
    }

    @Override
    public PendingResult<UrlResult> lookupUri(GoogleApiClient apiClient, final String uri) {
        return apiClient.enqueue(new ServiceCall<UrlResult>(apiClient) {
            @Override
            protected void call(SafetyNetService service, StatusCallbacks callbacks) throws RemoteException {
                service.lookupUri(callbacks, uri);
            }

            @Override
            protected UrlResult createFailedResult(Status status) {
                return new SafetyNetResult(status);
            }
        });
    }
}
