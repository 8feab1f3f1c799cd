package com.selderix.file;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;

import app.log.Logger;

/**
 * Log lines of the selderix device SDK, written through app.log.Logger; card data in a logged
 * bundle is masked or left out.
 */
public class logfile {
    public static final String TAG = "logfile";

    public static void printLog(String msg) {
        Logger.getInstance().debug(TAG, msg);
    }

    /**
     * The card number with all but the first six and the last four digits replaced by '*'.
     */
    public static String getPan(String pan) {
        if (pan == null || pan.length() <= 10) {
            return pan;
        }
        StringBuilder sb = new StringBuilder(pan.substring(0, 6));
        for (int i = 6; i < pan.length() - 4; i++) {
            sb.append('*');
        }
        return sb.append(pan.substring(pan.length() - 4)).toString();
    }

    /**
     * Logs the bundle's entries after tag: the card number masked, the tracks and expiry blanked.
     */
    public static void getBundleStringLogOut(String tag, Bundle bundle) {
        if (bundle == null) {
            printLog(tag + ":null");
            return;
        }
        HashMap<String, Object> paramsMap = new HashMap<>();
        for (String key : bundle.keySet()) {
            String upper = key.toUpperCase();
            Object value = bundle.get(key);
            if (TextUtils.equals("PAN", upper) || TextUtils.equals("CARD_NO", upper) || TextUtils.equals("CARDNO", upper)) {
                paramsMap.put(key, value == null ? null : getPan(value.toString()));
            } else if (TextUtils.equals("TRACK1", upper) || TextUtils.equals("TRACK2", upper) || TextUtils.equals("TRACK3", upper) || TextUtils.equals("EXPIRED_DATE", upper)) {
                paramsMap.put(key, "");
            } else {
                paramsMap.put(key, value);
            }
        }
        printLog(tag + ":" + paramsMap.toString());
    }
}
