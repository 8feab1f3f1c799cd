// Stand-in for the harmful-apps list result of Play services' SafetyNet client (inside play-services-safetynet,
// which no registry here serves): the apps the service listed and when it scanned.
package impl;

import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

import safetynet.HarmfulAppsData;
import safetynet.SafetyNetClient;

public final class HarmfulAppsList implements SafetyNetClient.HarmfulAppsListResult {

    private final Status status;
    public long timestamp;
    public List<HarmfulAppsData> harmfulApps = new ArrayList<>();

    public HarmfulAppsList(Status status) {
        this.status = status;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public int getCount() {
        return harmfulApps.size();
    }

    @Override
    public List<HarmfulAppsData> getHarmfulApps() {
        return harmfulApps;
    }
}
