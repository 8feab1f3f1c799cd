// Stand-in for Play services' com.google.android.gms.safetynet.SafetyNet (play-services-safetynet, which no
// registry here serves): the SafetyNet Api that GoogleApi clients are built for, and the result-based client.
package safetynet;

import com.google.android.gms.common.api.Api;

import impl.SafetyNetClientImpl;
import impl.SafetyNetServiceClient;

public final class SafetyNetApis {

    public static final Api.ClientKey<SafetyNetServiceClient> CLIENT_KEY = new Api.ClientKey<>();

    @SuppressWarnings("unchecked")
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("SafetyNet.API", new SafetyNetClientBuilder(), CLIENT_KEY);

    public static final SafetyNetClient CLIENT = new SafetyNetClientImpl();

    private SafetyNetApis() {
    }
}
