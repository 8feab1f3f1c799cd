package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

public class NetworkStateReceiver extends BroadcastReceiver {

	public interface NetworkStateListener
	{
		public void onNetworkStateChanged(boolean isEnabled);
	}

	public NetworkStateListener listener;

	public NetworkStateReceiver()
	{
	}

	public void setListener(NetworkStateListener listener)
	{
		this.listener = listener;
	}

	/**
	 * A connectivity broadcast without EXTRA_NO_CONNECTIVITY means the network is up.
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		boolean isEnabled = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

		if (this.listener != null)
		{
			listener.onNetworkStateChanged(isEnabled);
		}
	}
}
