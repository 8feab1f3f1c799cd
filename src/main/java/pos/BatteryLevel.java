package pos;

/**
 * Names the battery code the reader reports in its device information (0 bad ... 4 full), the
 * same codes lefu.api.CardReaderApi maps to its BatteryLevel (which also reads 5 as high).
 */
public class BatteryLevel {
    public static String toText(int code) {
        switch (code) {
            case 0:
                return "BAD_BATTERY";
            case 1:
                return "NEED_CHARGE";
            case 2:
                return "NORMAL_BATTERY";
            case 3:
                return "HIGH_BATTERY";
            case 4:
                return "FULL_BATTERY";
            case 5:
                return "HIGH_BATTERY";
            default:
                return "UNKNOWN";
        }
    }
}
