package battery;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.tormerix.base.application.BaseBinder;

/**
 * Battery state of the terminal (built by ServiceManager on the P8000).
 */
public class BatteryBinder extends BaseBinder {

    public BatteryBinder(Context context) {
        super(0);
        this.androidContext = context;
    }

    /** Charge in percent, or -1 when the system does not report it. */
    public int getLevel() {
        Intent status = androidContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (status == null) {
            return -1;
        }
        int level = status.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = status.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level < 0 || scale <= 0) {
            return -1;
        }
        return level * 100 / scale;
    }
}
