// Stand-in for usb-serial-for-android's com.hoho.android.usbserial.util.HexDump: hex text of values.
package com.hoho.android.usbserial.util;

public final class HexDump {
    private HexDump() {
    }

    /** Four upper-case hex digits. */
    public static String toHexString(short value) {
        return String.format("%04X", value & 0xFFFF);
    }
}
