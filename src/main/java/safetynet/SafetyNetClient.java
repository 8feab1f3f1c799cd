package safetynet;

import android.content.Context;

import java.util.List;

import api.ApiClient;
import api.PendingResult;
import api.Result;
import api.ResultResponse;
import markers.ApiMarker;

/**
 * Legacy result-based API. Each Adapter wraps one result interface for Task-based callers, and its
 * getters call getResult() on every access.
 */
@ApiMarker
public interface SafetyNetClient {

    class BooleanResultAdapter extends ResultResponse<BooleanResult> {
        public BooleanResultAdapter() {
            super(0);
        }

        public boolean isEnabled() {
            return getResult().isEnabled();
        }

        /**
         * The int argument is ignored, so this matches the no-argument constructor. The same holds
         * for every adapter here.
         */
        public BooleanResultAdapter(int i) {
            super(0);
        }
    }

    @Deprecated
    interface BooleanResult extends Result {
        boolean isEnabled();
    }

    @ApiMarker
    class HarmfulAppsInfoAdapter extends ResultResponse<HarmfulAppsInfoResult> {
        public HarmfulAppsInfoAdapter() {
            super(0);
        }

        public List<VerdictInfo> getHarmfulApps() {
            return getResult().getHarmfulApps();
        }

        public long getTimestamp() {
            return getResult().getTimestamp();
        }

        public String getPackageName() {
            return getResult().getPackageName();
        }

        public byte[] getState() {
            return getResult().getState();
        }

        public HarmfulAppsInfoAdapter(int i) {
            super(0);
        }
    }

    @Deprecated
    @ApiMarker
    interface HarmfulAppsInfoResult extends Result {
        String getPackageName();

        byte[] getState();

        long getTimestamp();

        List<VerdictInfo> getHarmfulApps();
    }

    class HarmfulAppsListAdapter extends ResultResponse<HarmfulAppsListResult> {
        public HarmfulAppsListAdapter() {
            super(0);
        }

        public long getTimestamp() {
            return getResult().getTimestamp();
        }

        public int getCount() {
            return getResult().getCount();
        }

        public List<HarmfulAppsData> getHarmfulApps() {
            return getResult().getHarmfulApps();
        }

        public HarmfulAppsListAdapter(int i) {
            super(0);
        }
    }

    @Deprecated
    interface HarmfulAppsListResult extends Result {
        long getTimestamp();

        int getCount();

        List<HarmfulAppsData> getHarmfulApps();
    }

    class TokenResultAdapter extends ResultResponse<TokenResult> {
        public TokenResultAdapter() {
            super(0);
        }

        /**
         * Exposes the JWS result under the name getToken.
         */
        public String getToken() {
            return getResult().getJwsResult();
        }

        public TokenResultAdapter(int i) {
            super(0);
        }
    }

    @Deprecated
    interface TokenResult extends Result {
        String getJwsResult();
    }

    class UrlResultAdapter extends ResultResponse<UrlResult> {
        public UrlResultAdapter() {
            super(0);
        }

        public String getUrl() {
            return getResult().getUrl();
        }

        public UrlResultAdapter(int i) {
            super(0);
        }
    }

    @Deprecated
    interface UrlResult extends Result {
        String getUrl();
    }

    @Deprecated
    PendingResult<TokenResult> getAttestationToken(ApiClient apiClient, byte[] data);

    @Deprecated
    PendingResult<HarmfulAppsInfoResult> getHarmfulAppsInfo(ApiClient apiClient, String query, String apiKey, int... types);

    /**
     * Takes the types as a List, has no query string, and is not deprecated.
     */
    PendingResult<HarmfulAppsInfoResult> getHarmfulAppsInfoList(ApiClient apiClient, List<Integer> list, String apiKey);

    @Deprecated
    PendingResult<BooleanResult> getVerifyAppsEnabled(ApiClient apiClient);

    /**
     * Answers directly from a Context instead of returning a PendingResult from an ApiClient.
     */
    @Deprecated
    boolean isHarmfulAppsCheckEnabled(Context context);

    @Deprecated
    PendingResult<BooleanResult> isVerifyAppsEnabled(ApiClient apiClient);

    @Deprecated
    PendingResult<HarmfulAppsListResult> listHarmfulApps(ApiClient apiClient);

    @Deprecated
    PendingResult<UrlResult> lookupUri(ApiClient apiClient, String uri);
}
