/*
 * Turns a battery-changed broadcast into a charging flag and a whole-number percentage and hands
 * both to an optional listener. A broadcast that arrives before a listener is set is still parsed,
 * but its result is dropped.
 */
package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

public class BatteryReceiver extends BroadcastReceiver {

	public interface BatteryListener
	{
		public void onBatteryStatus(boolean isCharging, int percent);
	}

	public BatteryListener listener;

	public BatteryReceiver()
	{
	}

	/**
	 * Creates a receiver; the argument is not used.
	 */
	public BatteryReceiver(int i)
	{
	}

	public void setListener(BatteryListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

		// A full battery counts as charging, so a device that stays plugged in after reaching full
		// still reports true.
		boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;

		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

		float _percent = level / (float) scale;

		int percent = (int) (_percent * 100);

		if (this.listener != null)
		{
			listener.onBatteryStatus(isCharging, percent);
		}		
	}
}
