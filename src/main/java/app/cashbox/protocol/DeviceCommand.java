package app.cashbox.protocol;

import kg.c_2;

public enum DeviceCommand {
    @c_2("deviceBusy")
    DEVICE_BUSY("deviceBusy"),
    @c_2("interrupt")
    INTERRUPT("interrupt"),
    @c_2("interruptTransmitted")
    INTERRUPT_TRANSMITTED("interruptTransmitted"),
    @c_2("debug")
    DEBUG("debug"),
    @c_2("debugOn")
    DEBUG_ON("debugOn"),
    @c_2("debugOFF")
    DEBUG_OFF("debugOFF"),
    @c_2("getLastResult")
    GET_LAST_RESULT("getLastResult"),
    @c_2("getLastStatMsgCode")
    GET_LAST_STAT_MEG_CODE("getLastStatMsgCode"),
    @c_2("getLastStatMsgDescription")
    GET_LAST_STAT_MEG_DESCRIPTION("getLastStatMsgDescription"),
    @c_2("identify")
    IDENTIFY("identify");

    public final String value;

    DeviceCommand(String value) {
        this.value = value;
    }

    /**
     * Linear search over all constants; matching is case-sensitive, so "debugoff" finds nothing.
     * An unknown or null string returns null rather than throwing, so callers must check the
     * result.
     */
    public static DeviceCommand fromValue(String value) {
        for (DeviceCommand cmd : DeviceCommand.values()) {
            if (cmd.value.equals(value)) {
                return cmd;
            }
        }
        return null;
    }

    /**
     * Builds a new array on every call, listing the constants in declaration order.
     */
    public static DeviceCommand[] allValues() {
        return new DeviceCommand[]{DEVICE_BUSY, INTERRUPT, INTERRUPT_TRANSMITTED, DEBUG, DEBUG_ON, DEBUG_OFF,
                GET_LAST_RESULT, GET_LAST_STAT_MEG_CODE, GET_LAST_STAT_MEG_DESCRIPTION, IDENTIFY};
    }

    public String getValue() {
        return value;
    }
}
