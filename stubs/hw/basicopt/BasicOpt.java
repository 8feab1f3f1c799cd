// Stand-in for the Sunmi PayLib (P2) basic operations: system parameters (echo), buzzer (draw) and LEDs.
package hw.basicopt;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BasicOpt {
    public final Map<String, String> params = new HashMap<>();
    /** Beeps as "count:frequency:milliseconds". */
    public final List<String> beeps = new ArrayList<>();
    /** LED states: light -> mode (0 on, 1 off in the Sunmi convention). */
    public final Map<Integer, Integer> leds = new HashMap<>();

    public BasicOpt() {
        params.put("SN", "P2-0001");
        params.put("DeviceModel", "P2");
        params.put("FirmwareVersion", "1.0.0");
        params.put("BootVersion", "1.0");
        params.put("HardwareVersion", "1.0");
        params.put("BASE_VER", "1.0");
        params.put("TermStatus", "0");
        params.put("SMVersion", "1.0");
    }

    public synchronized String echo(String name) throws RemoteException {
        return params.get(name);
    }

    public synchronized int draw(int count, int frequency, int milliseconds, int interval) throws RemoteException {
        beeps.add(count + ":" + frequency + ":" + milliseconds);
        return 0;
    }

    public synchronized int setMode(int light, int mode) throws RemoteException {
        leds.put(light, mode);
        return 0;
    }

    public synchronized int setRegion(int light, int mode, int start, int end) throws RemoteException {
        leds.put(light, mode);
        return 0;
    }
}
