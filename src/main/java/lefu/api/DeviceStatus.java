/*
 * Collects device status: readiness flags, card presence, identity strings and battery level,
 * filled through setters or the public fields.
 */
package lefu.api;

public class DeviceStatus {
    /**
     * Boolean flags read false and strings read null until their setters run.
     */
    public boolean pinReady;
    public String hardware;
    public String serialNo;
    public String firmware;
    public boolean magReady;
    public String vendor;
    public boolean cardPresent;
    public boolean chipReady;
    /**
     * Boxed Byte stays null until setBattery runs, so an unset battery differs from zero.
     */
    public Byte battery;

    /**
     * Autoboxes the primitive argument, so this setter itself can never store null.
     */
    public void setBattery(byte value) {
        battery = value;
    }

    public void setSerialNo(String value) {
        serialNo = value;
    }

    public void setCardPresent(boolean value) {
        cardPresent = value;
    }

    public void setHardware(String value) {
        hardware = value;
    }

    public void setChipReady(boolean value) {
        chipReady = value;
    }

    public void setFirmware(String value) {
        firmware = value;
    }

    public void setMagReady(boolean value) {
        magReady = value;
    }

    public void setVendor(String value) {
        vendor = value;
    }

    public void setPinReady(boolean value) {
        pinReady = value;
    }
}
