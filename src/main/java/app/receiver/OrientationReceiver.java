/*
 * Logs each orientation broadcast and forwards its integer "orientation" extra to an optional
 * listener. With no listener set, the broadcast is only logged.
 */
package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.log.Logger;

public class OrientationReceiver extends BroadcastReceiver {

	public final static String TAG = "g";

	public interface OrientationListener
	{
		public void onOrientationChanged(int orientation);
	}

	public OrientationListener listener;

	public OrientationReceiver()
	{
	}

	/**
	 * Creates a receiver; the argument is not used.
	 */
	public OrientationReceiver(int i)
	{
	}

	public void setListener(OrientationListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		Logger.getInstance().verbose(TAG, "Changing orientation");
		if (listener != null)
 		{
			// The extra is read only when a listener exists. A broadcast without it is reported as
			// 0.
			int orientation = intent.getIntExtra("orientation", 0);
			this.listener.onOrientationChanged(orientation);
 		}
	}
}
