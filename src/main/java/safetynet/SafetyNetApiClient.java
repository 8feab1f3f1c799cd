/*
 * A GoogleApi-based entry point that turns SafetyNet requests into Tasks. Most methods get a
 * PendingResult from SafetyNetApis.CLIENT or SafetyNetRequests over this API's GoogleApiClient.
 * PendingResultUtil.toResponseTask then converts it into a Task of a fresh adapter that exposes
 * the result. clearHarmfulApps and listHarmfulApps instead run a TaskApiCall through doWrite and
 * yield a Void task.
 */
package safetynet;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.internal.ApiExceptionMapper;
import com.google.android.gms.common.internal.PendingResultUtil;
import impl.SafetyNetRequests;
import androidx.annotation.NonNull;
import com.google.android.gms.tasks.Task;

public class SafetyNetApiClient extends GoogleApi<Api.ApiOptions.NoOptions> {
    public SafetyNetApiClient(@NonNull Activity activity) {
        // Both constructors bind SafetyNetApis.API with no options and map failed statuses to
        // ApiException through ApiExceptionMapper.
        super(activity, SafetyNetApis.API, null, new ApiExceptionMapper());
    }

    public SafetyNetApiClient(@NonNull Context context) {
        super(context, SafetyNetApis.API, null, new ApiExceptionMapper());
    }

    public Task<SafetyNetClient.BooleanResultAdapter> isVerifyAppsEnabled() {
        return PendingResultUtil.toResponseTask(SafetyNetApis.CLIENT.isVerifyAppsEnabled(asGoogleApiClient()), new SafetyNetClient.BooleanResultAdapter(0));
    }

    public Task<SafetyNetClient.HarmfulAppsListAdapter> listHarmfulAppsInfo() {
        return PendingResultUtil.toResponseTask(SafetyNetApis.CLIENT.listHarmfulApps(asGoogleApiClient()), new SafetyNetClient.HarmfulAppsListAdapter(0));
    }

    public Task<SafetyNetClient.HarmfulAppsInfoAdapter> getHarmfulAppsInfo(@NonNull String query, @NonNull String apiKey, int... types) {
        // Passes the query, a fixed argument of 3, the API key and the types. If no types are
        // given, that is an empty array.
        return PendingResultUtil.toResponseTask(SafetyNetRequests.getHarmfulAppsInfo(asGoogleApiClient(), query, 3, apiKey, types), new SafetyNetClient.HarmfulAppsInfoAdapter(0));
    }

    public Task<Void> clearHarmfulApps() {
        return doWrite(new ClearHarmfulAppsCall());
    }

    public Task<SafetyNetClient.UrlResultAdapter> lookupUri(@NonNull String uri) {
        return PendingResultUtil.toResponseTask(SafetyNetApis.CLIENT.lookupUri(asGoogleApiClient(), uri), new SafetyNetClient.UrlResultAdapter(0));
    }

    public Task<SafetyNetClient.TokenResultAdapter> getAttestationToken(@NonNull byte[] data, @NonNull String apiKey) {
        return PendingResultUtil.toResponseTask(SafetyNetRequests.getAttestationToken(asGoogleApiClient(), data, apiKey), new SafetyNetClient.TokenResultAdapter(0));
    }

    public Task<SafetyNetClient.BooleanResultAdapter> isHarmfulAppsCheckEnabled() {
        // Served by the CLIENT's getVerifyAppsEnabled request and wrapped in the same
        // BooleanResultAdapter as isVerifyAppsEnabled.
        return PendingResultUtil.toResponseTask(SafetyNetApis.CLIENT.getVerifyAppsEnabled(asGoogleApiClient()), new SafetyNetClient.BooleanResultAdapter(0));
    }

    public Task<Void> listHarmfulApps() {
        // Unlike listHarmfulAppsInfo, this yields no result data; the task only reports whether
        // the service call succeeded.
        return doWrite(new ListHarmfulAppsCall());
    }
}
