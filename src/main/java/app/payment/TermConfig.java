/*
 * Keeps the terminal ID, merchant ID and merchant name in a private preferences file, and each
 * setter commits at once through one shared editor. Setting the merchant name also writes it into
 * the EMV terminal parameters before saving it.
 */
package app.payment;

import android.content.Context;
import android.content.SharedPreferences;

import com.pos.sdk.emvcore.PosEmvCoreManager;
import com.pos.sdk.emvcore.PosEmvParam;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * @description 设置参数
 */
public class TermConfig {
    public static final String TERM_FILE = "term_file";
    public static final String TERM_ID_KEY = "termId";
    public static final String MERCHANT_ID_KEY = "MerchantID";
    public static final String MERCHANT_NAME_KEY = "MerchantName";

    public Context context;
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;

    public TermConfig(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(TERM_FILE, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public String getMerchantId() {
        // Returns this built-in default until a merchant ID has been saved.
        return prefs.getString(MERCHANT_ID_KEY, "812002510100001");
    }

    public String getMerchantName() {
        return prefs.getString(MERCHANT_NAME_KEY, "");
    }

    public String getTermId() {
        return prefs.getString(TERM_ID_KEY, "20151003");
    }

    public void setMerchantId(String merchantId) {
        editor.putString(MERCHANT_ID_KEY, merchantId);
        editor.commit();
    }

    public void setMerchantName(String merchantName) {
        //同时设置emv
        PosEmvCoreManager manager = PosEmvCoreManager.getDefault();
        // The name also goes into the EMV terminal parameters, encoded as GB2312. Encoded
        // bytes beyond the length of MerchName are not copied.
        manager.EmvEnvInit();
        // Reads the current terminal parameters so that writing them back changes only the
        // merchant name.
        PosEmvParam emvParam = manager.EmvGetTermPara();
        byte[] merchNameBytes = null;
        try {
            merchNameBytes = merchantName.getBytes("gb2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Zeroes the field first so that a shorter name leaves no bytes of the old one; for
        // example, a 4-byte name written after a 10-byte one would otherwise keep bytes 4 to 9.
        Arrays.fill(emvParam.MerchName, (byte) 0);
        System.arraycopy(merchNameBytes, 0, emvParam.MerchName, 0,
                Math.min(merchNameBytes.length, emvParam.MerchName.length));
        manager.EmvSetTermPara(emvParam);
        // The preference is saved only after the EMV parameters have been set.
        editor.putString(MERCHANT_NAME_KEY, merchantName);
        editor.commit();
    }

    public void setTermId(String termId) {
        editor.putString(TERM_ID_KEY, termId);
        editor.commit();
    }
}
