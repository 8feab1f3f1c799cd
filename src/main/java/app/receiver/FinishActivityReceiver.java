package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.log.Logger;

public class FinishActivityReceiver extends BroadcastReceiver {
	
	/**
	 * The class' tag for logger
	 */
	public final String TAG = FinishActivityReceiver.class.getCanonicalName();
	
	/**
	 * The listener for Finish Activity changes
	 */
	public FinishActivityListener listener;
	
	/**
	 * This interface is used to communicate between activity and the receiver
	 *
	 */
	public interface FinishActivityListener
	{
		/**
		 * Handle finish activity event in implementing activity
		 */
		public void onFinishActivity();

	}
	
	/**
	 * Set the listener from the implementing activity
	 * 
	 * @param listener interface connection to the activity
	 */
	public void setListener(FinishActivityListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Receive the finish activity broadcast message
	 * Notify the listener about this to handle it in the activity using interface
	 * 
	 *@param context	the current context reference
     *@param intent	current intent that is distributed
	 */
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		Logger.getInstance().debug(TAG, "FinishActivityBroadcastReceiver onReceive");
		if (listener != null)
		{
			this.listener.onFinishActivity();
		}
	}
}
