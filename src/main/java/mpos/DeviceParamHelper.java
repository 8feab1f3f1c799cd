package mpos;

import app.qrcode.DeviceApi;
import config3.DeviceParam;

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
}
