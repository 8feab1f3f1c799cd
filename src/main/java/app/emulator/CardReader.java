package app.emulator;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Reads the SIM card values the telephony service reports. An emulator's radio reports the
 * operator "Android" and the test network 310260.
 */
public class CardReader {
    public final String EMULATOR_OPERATOR_NAME = "android";
    public final String EMULATOR_OPERATOR = "310260";

    // True when the SIM values are those of an emulator's radio; false when they cannot be read.
    public boolean check(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager == null) {
                return false;
            }
            return EMULATOR_OPERATOR_NAME.equalsIgnoreCase(telephonyManager.getNetworkOperatorName())
                    || EMULATOR_OPERATOR.equals(telephonyManager.getSimOperator());
        } catch (Exception e) {
            return false;
        }
    }
}
