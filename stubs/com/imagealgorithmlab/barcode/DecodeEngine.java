// Stand-in for the licensed barcode decoder SDK's com.imagealgorithmlab.barcode.DecodeEngine. The
// decoder needs a licence key; this stand-in holds no licence and refuses every key, so the
// engine never becomes usable.
package com.imagealgorithmlab.barcode;

import android.content.Context;

public final class DecodeEngine {
    private static boolean licensed = false;

    private DecodeEngine() {
    }

    /** Checks the licence key: always refused here. */
    public static boolean init(Context context, String licenseKey) {
        licensed = false;
        return licensed;
    }

    public static boolean isLicensed() {
        return licensed;
    }

    /** The code types of a licensed engine; none (null) without a licence. */
    public static SymbologySettingItem[] GetCodeTypeList() {
        return licensed ? new SymbologySettingItem[0] : null;
    }

    /** Switches a code type on (1) or off (0); refused (-1) without a licence. */
    public static int setCodeTypeOnAndOff(String codeType, int on) {
        return licensed ? 0 : -1;
    }
}
