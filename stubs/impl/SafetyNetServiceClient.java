// Stand-in for the SafetyNet client of Play services (inside play-services-safetynet, which no registry here
// serves): the GmsClient that binds the SafetyNet service and hands it to the calls.
package impl;

import android.content.Context;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

public class SafetyNetServiceClient extends GmsClient<SafetyNetService> {

    /** The service id the client names when it asks Play services for the SafetyNet service. */
    public static final int SERVICE_ID = 45;

    public SafetyNetServiceClient(Context context, Looper looper, ClientSettings clientSettings,
            GoogleApiClient.ConnectionCallbacks connectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        super(context, looper, SERVICE_ID, clientSettings, connectionCallbacks, connectionFailedListener);
    }

    /** Only a service in this process can be spoken to: its binder answers with the interface itself. */
    @Override
    protected SafetyNetService createServiceInterface(IBinder binder) {
        return (SafetyNetService) binder.queryLocalInterface(SafetyNetService.DESCRIPTOR);
    }

    @Override
    protected String getServiceDescriptor() {
        return SafetyNetService.DESCRIPTOR;
    }

    @Override
    protected String getStartServiceAction() {
        return "com.google.android.gms.safetynet.service.START";
    }
}
