/*
 * A client factory for the SafetyNet Api: every connection gets a new SafetyNetServiceClient bound
 * to the given context, looper, settings and listeners.
 */
package safetynet;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import impl.SafetyNetServiceClient;

public final class SafetyNetClientBuilder extends Api.AbstractClientBuilder {
    public SafetyNetClientBuilder() {
        super();
    }

    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object obj, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        // The options object obj is not passed on, which matches the NoOptions API that
        // SafetyNetApiClient uses.
        return new SafetyNetServiceClient(context, looper, clientSettings, connectionCallbacks, connectionFailedListener);
    }

    public SafetyNetClientBuilder(int i) {
        super();
    }
}
