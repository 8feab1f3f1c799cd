/*
 * Receives root-check results through positive and negative callbacks. Each logs which one fired
 * and the data, then hands off to reportResult. reportResult parses the data's toString() into a
 * RootCheck with the Gson built by buildClient. The instance method probe only writes a debug log,
 * and DETECTOR_CLASS_NAME is used here only as the log tag.
 */
package app.security.probes;

import android.content.Context;
import android.util.Log;

import detection.RootCheck;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;

public class RootProbe {

  public RootProbe(){}

  public static final byte FLAG_A = 0x40;
  public static final byte FLAG_B = 0x08;
  public static final byte FLAG_C = 0x08;
  public static final byte FLAG_D = 0x10;
  public static final byte FLAG_E = 0x10;
  public static final byte FLAG_F = (byte) 0x80;
  public static final byte FLAG_G = (byte) 0x80;
  public static final byte FLAG_H = (byte) 0x80;
  public static final byte FLAG_I = (byte) 0x80;
  public static final String DETECTOR_CLASS_NAME = "com.sdk.common.dexprotector.RootDetector";

  public static final int CHECK_CODE = 7;
  public static final int RETRY_COUNT = 14;

  public void probe(Context launchContext) {
    Log.d(DETECTOR_CLASS_NAME, "doProbe");
  }

  public static Gson buildClient() {
    GsonBuilder builder = new GsonBuilder();
    builder.excludeFieldsWithoutExposeAnnotation();
    builder.disableHtmlEscaping();
    return builder.create();
  }

  public static void onPositiveResult(Object result){
    Log.d(DETECTOR_CLASS_NAME, "positiveCheckCallback");
    // String concatenation prints "data:null" for a null result, so this line itself cannot fail.
    Log.d(DETECTOR_CLASS_NAME, "data:" + result);
    reportResult(result);
  }

  public static void onNegativeResult(Object result){
    Log.d(DETECTOR_CLASS_NAME, "negativeCheckCallback");
    Log.d(DETECTOR_CLASS_NAME, "data:" + result);
    reportResult(result);
  }

  public static void reportResult(Object result) {
    try {
      // A null result throws here. That exception and any parse error are caught and logged with
      // the data.
      String json = result.toString();
      Gson client = buildClient();
      client.fromJson(json, RootCheck.class);
    } catch (Exception e){
      Log.e(DETECTOR_CLASS_NAME, "reportResult failed for data:" + result, e);
    }
  }

  public RootProbe(int unused) {}
}
