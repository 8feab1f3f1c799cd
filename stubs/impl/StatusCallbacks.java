// Stand-in for the SafetyNet callbacks of Play services (an AIDL stub inside play-services-safetynet, which no
// registry here serves): what the service answers a call with. A caller overrides the answers it waits for.
package impl;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public abstract class StatusCallbacks {

    public StatusCallbacks(int ignored) {
    }

    /** The call ended with this status and no further data. */
    public void onStatus(Status status) {
    }

    /** The call ended with a result; by default only its status is passed on to onStatus. */
    public void onResult(Result result) {
        onStatus(result.getStatus());
    }
}
