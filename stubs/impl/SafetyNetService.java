// Stand-in for the SafetyNet service interface of Play services (the AIDL interface inside
// play-services-safetynet, which no registry here serves): the calls the SafetyNet client makes on the
// service it is bound to. Each call answers through the callbacks it is given.
package impl;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface SafetyNetService extends IInterface {

    String DESCRIPTOR = "com.google.android.gms.safetynet.internal.ISafetyNetService";

    void attest(StatusCallbacks callbacks, byte[] nonce, String apiKey) throws RemoteException;

    void getHarmfulAppsInfo(StatusCallbacks callbacks, String query, int mode, String apiKey, int[] types) throws RemoteException;

    void getHarmfulAppsInfoList(StatusCallbacks callbacks, List<Integer> types, String apiKey) throws RemoteException;

    void enableVerifyApps(StatusCallbacks callbacks) throws RemoteException;

    void isVerifyAppsEnabled(StatusCallbacks callbacks) throws RemoteException;

    void listHarmfulApps(StatusCallbacks callbacks) throws RemoteException;

    void lookupUri(StatusCallbacks callbacks, String uri) throws RemoteException;

    void clearHarmfulApps() throws RemoteException;
}
