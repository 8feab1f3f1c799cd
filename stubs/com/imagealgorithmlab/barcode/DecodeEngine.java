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
}
