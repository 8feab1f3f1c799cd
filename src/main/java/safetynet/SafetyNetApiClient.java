package safetynet;

import android.app.Activity;
import android.content.Context;

import api.ApiDefinition;
import api.ClientApi;
import calls.ExceptionMapper;
import client.PendingResultTasks;
import impl.SafetyNetRequests;
import androidx.annotation.NonNull;
import tasks.Task;

/**
 * Task-based client. Most calls wrap a legacy PendingResult from SafetyNetApis.CLIENT and convert
 * it with the matching adapter.
 */
public class SafetyNetApiClient extends ClientApi<ApiDefinition.Options.NoOptions> {
    public SafetyNetApiClient(@NonNull Activity activity) {
        super(activity, SafetyNetApis.API, null, new ExceptionMapper(0));
    }

    public SafetyNetApiClient(@NonNull Context context) {
        super(context, SafetyNetApis.API, null, new ExceptionMapper(0));
    }

    public Task<SafetyNetClient.BooleanResultAdapter> isVerifyAppsEnabled() {
        return PendingResultTasks.toPendingTask(SafetyNetApis.CLIENT.isVerifyAppsEnabled(asApiClient()), new SafetyNetClient.BooleanResultAdapter(0));
    }

    public Task<SafetyNetClient.HarmfulAppsListAdapter> listHarmfulAppsInfo() {
        return PendingResultTasks.toPendingTask(SafetyNetApis.CLIENT.listHarmfulApps(asApiClient()), new SafetyNetClient.HarmfulAppsListAdapter(0));
    }

    public Task<SafetyNetClient.HarmfulAppsInfoAdapter> getHarmfulAppsInfo(@NonNull String query, @NonNull String apiKey, int... types) {
        // Goes through SafetyNetRequests, not the legacy client, and needs an apiKey as well as
        // the query.
        return PendingResultTasks.toPendingTask(SafetyNetRequests.getHarmfulAppsInfo(asApiClient(), query, 3, apiKey, types), new SafetyNetClient.HarmfulAppsInfoAdapter(0));
    }

    public Task<Void> clearHarmfulApps() {
        // Runs ClearHarmfulAppsCall through doWrite. The task carries no value.
        return doWrite(new ClearHarmfulAppsCall());
    }

    public Task<SafetyNetClient.UrlResultAdapter> lookupUri(@NonNull String uri) {
        return PendingResultTasks.toPendingTask(SafetyNetApis.CLIENT.lookupUri(asApiClient(), uri), new SafetyNetClient.UrlResultAdapter(0));
    }

    public Task<SafetyNetClient.TokenResultAdapter> getAttestationToken(@NonNull byte[] data, @NonNull String apiKey) {
        return PendingResultTasks.toPendingTask(SafetyNetRequests.getAttestationToken(asApiClient(), data, apiKey), new SafetyNetClient.TokenResultAdapter(0));
    }

    public Task<SafetyNetClient.BooleanResultAdapter> isHarmfulAppsCheckEnabled() {
        // Backed by getVerifyAppsEnabled, while isVerifyAppsEnabled uses the legacy method of that
        // name.
        return PendingResultTasks.toPendingTask(SafetyNetApis.CLIENT.getVerifyAppsEnabled(asApiClient()), new SafetyNetClient.BooleanResultAdapter(0));
    }

    public Task<Void> listHarmfulApps() {
        // Unlike listHarmfulAppsInfo, this yields no list. Its callback completes the task with
        // only a status.
        return doWrite(new ListHarmfulAppsCall());
    }
}
