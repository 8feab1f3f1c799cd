// Stand-in for Play services' com.google.android.gms.common.internal.GetServiceRequest, whose field constructor
// play-services-basement keeps package-private: the request that GetServiceRequestCreator rebuilds from a parcel.
package auth.internal;

import android.accounts.Account;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Scope;

public final class GetServiceRequest {

    public final int version;
    public final int serviceId;
    public final int clientLibraryVersion;
    public final String callingPackage;
    public final IBinder accountAccessorBinder;
    public final Scope[] scopes;
    public final Bundle extraArgs;
    public final Account clientRequestedAccount;
    public final Feature[] defaultFeatures;
    public final Feature[] apiFeatures;
    public final boolean requestingTelemetryConfiguration;

    public GetServiceRequest(int version, int serviceId, int clientLibraryVersion, String callingPackage,
            IBinder accountAccessorBinder, Scope[] scopes, Bundle extraArgs, Account clientRequestedAccount,
            Feature[] defaultFeatures, Feature[] apiFeatures, boolean requestingTelemetryConfiguration) {
        this.version = version;
        this.serviceId = serviceId;
        this.clientLibraryVersion = clientLibraryVersion;
        this.callingPackage = callingPackage;
        this.accountAccessorBinder = accountAccessorBinder;
        this.scopes = scopes;
        this.extraArgs = extraArgs;
        this.clientRequestedAccount = clientRequestedAccount;
        this.defaultFeatures = defaultFeatures;
        this.apiFeatures = apiFeatures;
        this.requestingTelemetryConfiguration = requestingTelemetryConfiguration;
    }
}
