/*
 * Defines the fixed set of device command names exchanged as text, where each constant carries one
 * string used both as its Gson serialized name and as its public value. fromValue maps incoming
 * text back to a constant, and allValues returns every constant in declaration order as a new
 * array.
 */
package app.cashbox.protocol;

import com.google.gson.annotations.SerializedName;

public enum DeviceCommand {
    @SerializedName("deviceBusy")
    DEVICE_BUSY("deviceBusy"),
    @SerializedName("interrupt")
    INTERRUPT("interrupt"),
    @SerializedName("interruptTransmitted")
    INTERRUPT_TRANSMITTED("interruptTransmitted"),
    @SerializedName("debug")
    DEBUG("debug"),
    @SerializedName("debugOn")
    DEBUG_ON("debugOn"),
    /**
     * Matching is case-sensitive, so only the exact text "debugOFF" resolves to this constant.
     */
    @SerializedName("debugOFF")
    DEBUG_OFF("debugOFF"),
    @SerializedName("getLastResult")
    GET_LAST_RESULT("getLastResult"),
    @SerializedName("getLastStatMsgCode")
    GET_LAST_STAT_MEG_CODE("getLastStatMsgCode"),
    @SerializedName("getLastStatMsgDescription")
    GET_LAST_STAT_MEG_DESCRIPTION("getLastStatMsgDescription"),
    @SerializedName("identify")
    IDENTIFY("identify");

    public final String value;

    DeviceCommand(String value) {
        this.value = value;
    }

    /**
     * Linear scan over values(); unknown or null input returns null, so callers must handle null.
     */
    public static DeviceCommand fromValue(String value) {
        for (DeviceCommand cmd : DeviceCommand.values()) {
            if (cmd.value.equals(value)) {
                return cmd;
            }
        }
        return null;
    }

    public static DeviceCommand[] allValues() {
        return new DeviceCommand[]{DEVICE_BUSY, INTERRUPT, INTERRUPT_TRANSMITTED, DEBUG, DEBUG_ON, DEBUG_OFF,
                GET_LAST_RESULT, GET_LAST_STAT_MEG_CODE, GET_LAST_STAT_MEG_DESCRIPTION, IDENTIFY};
    }

    public String getValue() {
        return value;
    }
}
