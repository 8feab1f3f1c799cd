// Stand-in for the result classes of Play services' SafetyNet client (inside play-services-safetynet, which no
// registry here serves): one result that answers SafetyNetClient's token, harmful-apps-info, boolean and URL
// result interfaces from the values the service filled in (HarmfulAppsList answers the list result).
package impl;

import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

import safetynet.SafetyNetClient;
import safetynet.VerdictInfo;

public final class SafetyNetResult implements SafetyNetClient.TokenResult, SafetyNetClient.HarmfulAppsInfoResult,
        SafetyNetClient.BooleanResult, SafetyNetClient.UrlResult {

    private final Status status;
    public String jwsResult;
    public String packageName;
    public byte[] state;
    public long timestamp;
    public List<VerdictInfo> verdicts = new ArrayList<>();
    public boolean enabled;
    public String url;

    public SafetyNetResult(Status status) {
        this.status = status;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    @Override
    public String getJwsResult() {
        return jwsResult;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public byte[] getState() {
        return state;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public List<VerdictInfo> getHarmfulApps() {
        return verdicts;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String getUrl() {
        return url;
    }
}
