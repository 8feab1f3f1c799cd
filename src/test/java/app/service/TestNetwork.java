package app.service;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The network of the test terminal: one ethernet link, no wifi, no SIM card. A service that asks
 * Android for the ethernet network gets it at once, as a phone with the cable plugged in would.
 */
public final class TestNetwork {

    private TestNetwork() {
    }

    public static Thread ethernetOnly(Context context) {
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        ShadowConnectivityManager shadow = shadowOf(manager);
        shadow.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(context.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        Network ethernet = ShadowNetwork.newInstance(9);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET);
        shadow.setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
        Thread answering = new Thread(() -> {
            Set<ConnectivityManager.NetworkCallback> answered = new HashSet<>();
            while (!Thread.currentThread().isInterrupted()) {
                List<ConnectivityManager.NetworkCallback> callbacks;
                try {
                    callbacks = new ArrayList<>(shadow.getNetworkCallbacks());
                } catch (RuntimeException busy) {
                    continue;
                }
                for (ConnectivityManager.NetworkCallback callback : callbacks) {
                    if (answered.add(callback)) {
                        callback.onAvailable(ethernet);
                    }
                }
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "test-network");
        answering.setDaemon(true);
        answering.start();
        return answering;
    }
}
