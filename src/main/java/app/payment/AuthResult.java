/*
 * Wraps an Intent as an authorization result: each getter reads and each setter writes one extra
 * under a fixed key, so the values travel with the Intent itself. The no-argument constructor
 * starts from an empty Intent, and the others wrap an Intent supplied by the caller.
 */
package app.payment;

import android.content.Intent;

/**
 * 授权结果
 */
public class AuthResult extends IntentWrapper {
    public static final String AUTH_CODE_KEY = "authCode";
    public static final String RESP_CODE_KEY = "respCode";
    public static final String ICDATA_KEY = "icData";
    public static final String ONLINE_FLAG_KEY = "onlineFlag";

    public AuthResult() {
        super(new Intent());
    }

    public String getAuthCode() {
        return intent.getStringExtra(AUTH_CODE_KEY);
    }

    public String getIcData() {
        return intent.getStringExtra(ICDATA_KEY);
    }

    public String getRespCode() {
        return intent.getStringExtra(RESP_CODE_KEY);
    }

    /**
     * An Intent with no online flag stored reads as online (true), not as offline.
     */
    public boolean isOnline() {
        return intent.getBooleanExtra(ONLINE_FLAG_KEY, true);
    }

    public void setAuthCode(String authCode) {
        intent.putExtra(AUTH_CODE_KEY, authCode);
    }

    public void setIcData(String icData) {
        intent.putExtra(ICDATA_KEY, icData);
    }

    public void setOnline(boolean online) {
        intent.putExtra(ONLINE_FLAG_KEY, online);
    }

    public void setRespCode(String respCode) {
        intent.putExtra(RESP_CODE_KEY, respCode);
    }

    public AuthResult(Intent intent) {
        super(intent);
    }

    public AuthResult(Intent intent, int flag) {
        super(intent);
    }
}
