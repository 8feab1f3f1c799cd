/*
 * Keeps a persistent counter in preferences that serves as the request id of each exchange;
 * nextRequestId advances and stores it, and getRequestId reads it unchanged.
 */
package app.client;

import android.content.Context;

import util.PrefsUtil;

public class RequestIdStore {
    public static final String REQUEST_ID_KEY = "REQUEST_ID";

    public static String getRequestId(Context context) {
        return PrefsUtil.getStringPref(context, REQUEST_ID_KEY, "0");
    }

    /**
     * Example: stored "41" gives "42", which is stored and returned. An unparsable stored value
     * leaves requestId at 0, so "0" is stored, and reaching Integer.MAX_VALUE also stores "0".
     */
    public static String nextRequestId(Context context) {
        int requestId = 0;
        try {
            requestId = Integer.parseInt(getRequestId(context)) + 1;
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
        if (requestId == Integer.MAX_VALUE) {
            requestId = 0;
        }

        String nextRequestId = String.valueOf(requestId);
        PrefsUtil.putStringPref(context, REQUEST_ID_KEY, nextRequestId);
        return nextRequestId;
    }
}
