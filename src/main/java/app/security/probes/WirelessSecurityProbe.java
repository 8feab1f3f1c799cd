/*
 * Handles wireless-security check results. The positive and negative callbacks log a marker and
 * the data, then call reportResult. reportResult parses the data's string form as
 * WirelessSecurityCheck JSON using buildClient's Gson. probe only logs, and the detector class
 * name is solely the log tag.
 */
package app.security.probes;

import android.content.Context;
import android.util.Log;

import detection.WirelessSecurityCheck;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;

public class WirelessSecurityProbe {

  public WirelessSecurityProbe(){}

  public static final byte FLAG_MASK = 0x10;
  public static final String DETECTOR_CLASS_NAME = "com.sdk.common.dexprotector.WirelessSecurityDetector";

  public static final int CHECK_CODE = 14;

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
      // A null result or malformed JSON ends in the catch and is logged with the data.
      String json = result.toString();
      Gson client = buildClient();
      client.fromJson(json, WirelessSecurityCheck.class);
    } catch (Exception e){
      Log.e(DETECTOR_CLASS_NAME, "reportResult failed for data:" + result, e);
    }
  }

  public WirelessSecurityProbe(int unused) {}
}
