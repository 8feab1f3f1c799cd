package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.log.Logger;

public class FinishAppReceiver extends BroadcastReceiver {
	
	/**
	 * The class' tag for logger
	 */
	public final String TAG = FinishAppReceiver.class.getCanonicalName();
	
	/**
	 * The listener for Finish Cashbox Activity changes
	 */
	public FinishAppListener listener;
	
	/**
	 * This interface is used to communicate between activity and the receiver
	 *
	 */
	public interface FinishAppListener
	{
		/**
		 * Handle finish cashbox activity event in implementing activity
		 */
		public void onAppStopped();

	}
	
	/**
	 * Set the listener from the implementing activity
	 * 
	 * @param listener interface connection to the activity
	 */
	public void setListener(FinishAppListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Receive the finish cashbox broadcast message
	 * Notify the listener about this to handle it in the activity using interface
	 * 
	 *@param context	the current context reference
     *@param intent	current intent that is distributed
	 */
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		Logger.getInstance().debug(TAG, "Application is stopped from ASAP client");
		if (listener != null)
		{
			this.listener.onAppStopped();
		}
	}
}
