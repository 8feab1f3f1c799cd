/*
 * Handles debugger-check results the same way. The positive and negative callbacks both log a
 * marker and the data, then call reportResult. reportResult parses the data's toString() as
 * DebuggerCheck JSON with the Gson from buildClient. probe itself only logs, and
 * DETECTOR_CLASS_NAME is used here purely as the log tag.
 */
package app.security.probes;

import android.content.Context;
import android.util.Log;

import detection.DebuggerCheck;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;

public class DebuggerProbe {

  public DebuggerProbe(){}

  public static final byte FLAG_MASK_A = 0x20;
  public static final byte FLAG_MASK_B = (byte) 0x80;
  public static final String DETECTOR_CLASS_NAME = "com.sdk.common.dexprotector.DebuggerDetector";

  public static final int RETRY_COUNT = 5;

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
      // If result is null, this throws; the catch logs it with the message "data:null".
      String json = result.toString();
      Gson client = buildClient();
      client.fromJson(json, DebuggerCheck.class);
    } catch (Exception e){
      Log.e(DETECTOR_CLASS_NAME, "reportResult failed for data:" + result, e);
    }
  }

  public DebuggerProbe(int unused) {}
}
