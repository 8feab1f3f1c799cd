/*
 * Accepts hook-check results via a positive and a negative callback. Each logs its marker and the
 * data, then calls reportResult. reportResult turns the data into a string and parses it as
 * HookCheck JSON with the Gson from buildClient. probe only writes a debug line, and
 * DETECTOR_CLASS_NAME is used just as the log tag.
 */
package app.security.probes;

import android.content.Context;
import android.util.Log;

import detection.HookCheck;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;

public class HooksProbe {

  public HooksProbe(){}

  public static final byte FLAG_A = (byte) 0x80;
  public static final byte FLAG_B = 0x01;
  public static final byte FLAG_C = 0x01;
  public static final byte FLAG_D = 0x02;
  public static final byte FLAG_E = 0x02;
  public static final byte FLAG_F = 0x02;
  public static final byte FLAG_G = 0x02;

  public static final String DETECTOR_CLASS_NAME = "com.sdk.common.dexprotector.HooksDetector";

  public static final int LEVEL_A = 11;
  public static final int LEVEL_B = 12;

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
      // A null result throws here. Like a malformed JSON string, it ends in the catch, whose log
      // message omits the data.
      String json = result.toString();
      Gson client = buildClient();
      client.fromJson(json, HookCheck.class);
    } catch (Exception e){
      Log.e(DETECTOR_CLASS_NAME, "hook check result could not be read", e);
    }
  }

  public HooksProbe(int unused) {}
}
