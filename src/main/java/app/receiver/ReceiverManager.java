package app.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.log.Logger;
import app.receiver.BatteryReceiver.BatteryListener;
import app.receiver.FinishActivityReceiver.FinishActivityListener;
import app.receiver.FinishAppReceiver.FinishAppListener;
import app.receiver.NetworkStateReceiver.NetworkStateListener;
import app.receiver.OrientationReceiver.OrientationListener;

/**
 * This class manages application specific BroadcastReceivers.
 *
 */
public class ReceiverManager 
{
    // The #TAG for the logger
    public static final String TAG = "b";

    // The shared instance of this class.
    public static ReceiverManager instance;

    // Broadcast Receivers
    public final BatteryReceiver batteryReceiver;
    public final FinishActivityReceiver finishActivityReceiver;
    public final FinishAppReceiver finishAppReceiver;
    public final NetworkStateReceiver networkReceiver;
    public final OrientationReceiver orientationReceiver;


    /**
     * This action is broadcasted when network connectivity changes.
     */
    public static final String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    
    /**
     * This action is broadcasted when terminal card activity need to be finished.
     */
    public static final String CARD_FINISH_ACTIVITY_ACTION = "com.torrovik.cardterminal.FINISH_ACTIVITY_ACTION";
    
    /**
     * This action is broadcasted when ASAP client need this application to be finished.
     */
    public static final String ASAP_FINISH_ACTION = "com.torrovik.asap.client.ASAPClient.FINISH_ACTION";
    
    /**
     * This action is broadcasted when terminal activity need to be oriented to landscape.
     */
    public static final String ORIENTATION_LANDSCAPE_ACTION = "CHANGE_ORIENTATION_TO_LANDSCAPE";

    /**
     * Constructor creating all receivers.
     */
    public ReceiverManager()
    {
        batteryReceiver = new BatteryReceiver(0);
        finishActivityReceiver = new FinishActivityReceiver();
        finishAppReceiver = new FinishAppReceiver();
        networkReceiver = new NetworkStateReceiver();
        orientationReceiver = new OrientationReceiver(0);
    }

    /**
     * Get the shared instance of the ReceiverManager class, creating it on first use.
     * @return the instance of the ReceiverManager class
     */
    public static ReceiverManager getInstance()
    {
        if (instance == null)
            instance = new ReceiverManager();

        return instance;
    }

    /**
     * Register Battery Receiver
     *
     * @param context 	the current context reference
     */
    public void registerBatteryReceiver(Context context)
    {
        Logger.getInstance().debug(TAG, "Battery receiver is registered");
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

        context.registerReceiver(batteryReceiver, iFilter);
    }

    /**
     * Set listener for battery change.
     *
     * @param listener 	Battery listener that should be set
     */
    public void setBatteryListener(BatteryListener listener)
    {
        batteryReceiver.setListener(listener);
    }

    /**
     * Set listener for activity finish.
     *
     * @param listener		finish activity listener that should be set
     */
    public void setFinishActivityListener(FinishActivityListener listener)
    {
        this.finishActivityReceiver.setListener(listener);
    }
    
    /**
     * Set listener for cashbox application finish.
     *
     * @param listener		finish application listener that should be set
     */
    public void setFinishAppListener(FinishAppListener listener)
    {
        this.finishAppReceiver.setListener(listener);
    }

    /**
     * Set listener for network connectivity change.
     *
     * @param listener 	Network state listener that should be set
     */
    public void setNetworkListener(NetworkStateListener listener)
    {
        networkReceiver.setListener(listener);
    }
    
    /**
     * Set listener for current orientation status.
     *
     * @param listener		orientation status listener that should be set
     */
    public void setOrientationListener(OrientationListener listener)
    {
        orientationReceiver.setListener(listener);
    }

    /**
     * Register Finish Activity Receiver
     *
     * @param context 	the current context reference
     */
    public void registerFinishActivityReceiver(Context context)
    {
        Logger.getInstance().debug(TAG, "Finish activity receiver is registered");
        IntentFilter iFilter = new IntentFilter(CARD_FINISH_ACTIVITY_ACTION);

        context.registerReceiver(finishActivityReceiver, iFilter);
    }
    
    /**
     * Register Finish Application Receiver
     *
     * @param context 	the current context reference
     */
    public void registerFinishAppReceiver(Context context)
    {
        Logger.getInstance().debug(TAG, "Finish cashbox receiver is registered");
        IntentFilter iFilter = new IntentFilter(ASAP_FINISH_ACTION);

        context.registerReceiver(finishAppReceiver, iFilter);
    }

    /**
     * Register Network State Receiver
     *
     * @param context 	the current context reference
     */
    public void registerNetworkReceiver(Context context)
    {
        Logger.getInstance().debug(TAG, "Network state receiver is registered");
        IntentFilter iFilter = new IntentFilter(CONNECTIVITY_ACTION);

        context.registerReceiver(networkReceiver, iFilter);
    }

    /**
     * Register Orientation Receiver
     *
     * @param context 	the current context reference
     */
    public void registerOrientationReceiver(Context context)
    {
        Logger.getInstance().debug(TAG, "Orientation receiver is registered");
        IntentFilter iFilter = new IntentFilter(ORIENTATION_LANDSCAPE_ACTION);

        context.registerReceiver(orientationReceiver, iFilter);
    }

    /**
     * Unregister Battery Receiver
     *
     * @param context 	the current context reference
     */
    public void unregisterBatteryReceiver(Context context)
    {
        Logger.getInstance().debug(TAG, "Battery receiver is unregistered");
        context.unregisterReceiver(batteryReceiver);
    }

    /**
     * Unregister Finish Activity Receiver
     *
     * @param context 	the current context reference
     */
    public void unregisterFinishActivityReceiver(Context context)
    {
        Logger.getInstance().debug(TAG, "Finish activity receiver is unregistered");
        context.unregisterReceiver(finishActivityReceiver);
    }

    /**
     * Unregister Finish Application Receiver
     *
     * @param context 	the current context reference
     */
    public void unregisterFinishAppReceiver(Context context)
    {
        Logger.getInstance().debug(TAG, "Finish cashbox receiver is unregistered");
        context.unregisterReceiver(finishAppReceiver);
    }

    /**
     * Unregister Network State Receiver
     *
     * @param context 	the current context reference
     */
    public void unregisterNetworkReceiver(Context context)
    {
        Logger.getInstance().debug(TAG, "Network state receiver is unregistered");
        context.unregisterReceiver(networkReceiver);
    }

    /**
     * Unregister Orientation Receiver
     *
     * @param context 	the current context reference
     */
    public void unregisterOrientationReceiver(Context context)
    {
        Logger.getInstance().debug(TAG, "Orientation receiver is unregistered");
        context.unregisterReceiver(orientationReceiver);
    }
}
