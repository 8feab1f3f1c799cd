/*
 * Describes a device by serial, model and connection transport, reachable through public fields or
 * accessors.
 */
package lefu.api;

import app.qrcode.PosConstants;

public class DeviceInfo {


    public String serial;
    public String model;

    /**
     * Starts as BLUETOOTH, so an instance reports that transport unless setTransport replaces it.
     */
    public PosConstants.ConnectionType transport = PosConstants.ConnectionType.BLUETOOTH;

    public PosConstants.ConnectionType getTransport() {
        return transport;
    }

    public void setTransport(PosConstants.ConnectionType value) {
        transport = value;
    }

    public void setSerial(String value) {
        serial = value;
    }

    public String getSerial() {
        return serial;
    }

    public void setModel(String value) {
        model = value;
    }

    public String getModel() {
        return model;
    }
}
