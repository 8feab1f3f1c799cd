package mpos;

import app.qrcode.DeviceApi;
import config3.DeviceParam;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes the parameters the reader keeps (terminal number, flow number ...), one
 * DeviceApi request each, the parameter named by its DeviceParam position.
 */
public class DeviceParamHelper {
    public boolean setParameter(DeviceParam param, String value) {
        return DeviceApi.setParameter(param.ordinal(), value);
    }

    public String getParameter(DeviceParam param) {
        return DeviceApi.getParameter(param.ordinal());
    }

    /** The values of the given parameters, one request each; a parameter the reader does not give is left out. */
    public Map<DeviceParam, String> getParameters(List<DeviceParam> params) {
        HashMap<DeviceParam, String> values = new HashMap<>();
        for (DeviceParam param : params) {
            String value = getParameter(param);
            if (value != null) values.put(param, value);
        }
        return values;
    }
}
