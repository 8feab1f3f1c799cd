/*
 * Takes emulator-check results through two callbacks that differ only in the marker they log. Both
 * pass the data on to reportResult, which parses it as EmulatorCheck JSON using the Gson made by
 * buildClient. The class name constant is only a log tag here, and probe merely logs.
 */
package app.security.probes;

import android.content.Context;
import android.util.Log;

import detection.EmulatorCheck;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;

public class EmulatorProbe {

  public EmulatorProbe(){}

  public static final byte FLAG_MASK = 0x20;
  public static final String DETECTOR_CLASS_NAME = "com.sdk.common.dexprotector.EmulatorDetector";

  public static final int CHECK_CODE = 7;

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
      // Any exception, including the one from a null result, is caught and logged with the raw
      // data.
      String json = result.toString();
      Gson client = buildClient();
      client.fromJson(json, EmulatorCheck.class);
    } catch (Exception e){
      Log.e(DETECTOR_CLASS_NAME, "Could not read emulator check result: " + result, e);
    }
  }

  public EmulatorProbe(int unused) {}
}
