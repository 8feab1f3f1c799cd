package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.log.Logger;

public class FinishNotificationReceiver extends BroadcastReceiver {
	
	/**
	 * The class' tag for logger
	 */
	public final String TAG = FinishNotificationReceiver.class.getCanonicalName();
	
	/**
	 * The listener for Finish Notification Activity changes
	 */
	public FinishNotificationListener listener;
	
	/**
	 * This interface is used to communicate between activity and the receiver
	 *
	 */
	public interface FinishNotificationListener 
	{
		/**
		 * Handle finish notification activity event in implementing activity
		 */
		public void onFinishNotification();

	}
	
	/**
	 * Set the listener from the implementing activity
	 * 
	 * @param listener interface connection to the activity
	 */
	public void setListener(FinishNotificationListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Receive the finish notification broadcast message
	 * Notify the listener about this to handle it in the activity using interface
	 * 
	 *@param context	the current context reference
     *@param intent	current intent that is distributed
	 */
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		Logger.getInstance().debug(TAG, "FinishNotificationBroadcastReceiver onReceive");
		if (listener != null)
		{
			this.listener.onFinishNotification();
		}
	}
}
