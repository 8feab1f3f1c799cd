package safetynet;

import android.content.Context;
import android.os.Looper;

import api.ApiClient;
import api.ApiDefinition;
import client.ClientSettings;
import impl.SafetyNetServiceClient;

public final class SafetyNetClientBuilder extends ApiDefinition.ClientBuilder {
    public SafetyNetClientBuilder() {
        super(0);
    }

    /**
     * Always builds a SafetyNetServiceClient, and the obj argument is not passed on. The int
     * constructor ignores its argument.
     */
    @Override
    public final ApiDefinition.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object obj, ApiClient.ConnectionCallbacks connectionCallbacks, ApiClient.ConnectionFailedListener connectionFailedListener) {
        return new SafetyNetServiceClient(context, looper, clientSettings, connectionCallbacks, connectionFailedListener);
    }

    public SafetyNetClientBuilder(int i) {
        super(0);
    }
}
