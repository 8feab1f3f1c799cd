/*
 * Declares the PendingResult-based SafetyNet requests, their result interfaces, and Response
 * adapters that let Task callers read those results. Each adapter extends Response over one result
 * type and forwards every getter to getResult(), which SafetyNetApiClient fills through
 * PendingResultUtil.toResponseTask. The int constructors are the ones SafetyNetApiClient uses.
 */
package safetynet;

import android.content.Context;

import java.util.List;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Response;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.internal.ShowFirstParty;

@ShowFirstParty
public interface SafetyNetClient {

    class BooleanResultAdapter extends Response<BooleanResult> {
        public BooleanResultAdapter() {
            super();
        }

        /**
         * Reads the flag straight from the wrapped BooleanResult on each call.
         */
        public boolean isEnabled() {
            return getResult().isEnabled();
        }

        public BooleanResultAdapter(int i) {
            super();
        }
    }

    @Deprecated
    interface BooleanResult extends Result {
        boolean isEnabled();
    }

    @ShowFirstParty
    class HarmfulAppsInfoAdapter extends Response<HarmfulAppsInfoResult> {
        public HarmfulAppsInfoAdapter() {
            super();
        }

        /**
         * Each getter calls getResult() again; the adapter stores no copies of these values.
         */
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
            super();
        }
    }

    @Deprecated
    @ShowFirstParty
    interface HarmfulAppsInfoResult extends Result {
        String getPackageName();

        byte[] getState();

        long getTimestamp();

        List<VerdictInfo> getHarmfulApps();
    }

    class HarmfulAppsListAdapter extends Response<HarmfulAppsListResult> {
        public HarmfulAppsListAdapter() {
            super();
        }

        public long getTimestamp() {
            return getResult().getTimestamp();
        }

        public int getCount() {
            return getResult().getCount();
        }

        /**
         * Returns HarmfulAppsData records, the same Parcelable type that HarmfulAppsInfo carries
         * as its array elements.
         */
        public List<HarmfulAppsData> getHarmfulApps() {
            return getResult().getHarmfulApps();
        }

        public HarmfulAppsListAdapter(int i) {
            super();
        }
    }

    @Deprecated
    interface HarmfulAppsListResult extends Result {
        long getTimestamp();

        int getCount();

        List<HarmfulAppsData> getHarmfulApps();
    }

    class TokenResultAdapter extends Response<TokenResult> {
        public TokenResultAdapter() {
            super();
        }

        /**
         * Exposes the result's getJwsResult value under the name getToken.
         */
        public String getToken() {
            return getResult().getJwsResult();
        }

        public TokenResultAdapter(int i) {
            super();
        }
    }

    @Deprecated
    interface TokenResult extends Result {
        String getJwsResult();
    }

    class UrlResultAdapter extends Response<UrlResult> {
        public UrlResultAdapter() {
            super();
        }

        public String getUrl() {
            return getResult().getUrl();
        }

        public UrlResultAdapter(int i) {
            super();
        }
    }

    @Deprecated
    interface UrlResult extends Result {
        String getUrl();
    }

    /**
     * Unlike SafetyNetApiClient.getAttestationToken, this form takes no API key.
     */
    @Deprecated
    PendingResult<TokenResult> getAttestationToken(GoogleApiClient apiClient, byte[] data);

    /**
     * types is varargs, so callers may pass none and the method then receives an empty array.
     */
    @Deprecated
    PendingResult<HarmfulAppsInfoResult> getHarmfulAppsInfo(GoogleApiClient apiClient, String query, String apiKey, int... types);

    /**
     * Has the same result type as getHarmfulAppsInfo, but the types arrive as a List of Integer
     * and there is no query string.
     */
    PendingResult<HarmfulAppsInfoResult> getHarmfulAppsInfoList(GoogleApiClient apiClient, List<Integer> list, String apiKey);

    @Deprecated
    PendingResult<BooleanResult> getVerifyAppsEnabled(GoogleApiClient apiClient);

    /**
     * The only member here that returns a value directly instead of a PendingResult, and it takes
     * a Context rather than a GoogleApiClient.
     */
    @Deprecated
    boolean isHarmfulAppsCheckEnabled(Context context);

    @Deprecated
    PendingResult<BooleanResult> isVerifyAppsEnabled(GoogleApiClient apiClient);

    @Deprecated
    PendingResult<HarmfulAppsListResult> listHarmfulApps(GoogleApiClient apiClient);

    @Deprecated
    PendingResult<UrlResult> lookupUri(GoogleApiClient apiClient, String uri);
}
