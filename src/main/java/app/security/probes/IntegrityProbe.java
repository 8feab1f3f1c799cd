/*
 * Receives signature-integrity results through two callbacks. Both log a marker and the data
 * before calling reportResult, which parses the data's string form as ApkSignatureCheck JSON. The
 * Gson comes from buildClient, DETECTOR_CLASS_NAME is only a log tag, and probe merely logs.
 */
package app.security.probes;

import android.content.Context;
import android.util.Log;

import detection.ApkSignatureCheck;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;

public class IntegrityProbe {

  public IntegrityProbe(){}

  public static final byte FLAG_A = 0x20;
  public static final byte FLAG_B = 0x20;
  public static final byte FLAG_C = 0x10;
  public static final String DETECTOR_CLASS_NAME = "com.sdk.common.dexprotector.IntegrityDetector";

  public static final int CHECK_CODE = 8;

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
      // A null result raises an exception here. It is caught below and logged together with the
      // data, so the caller never sees the failure.
      String json = result.toString();
      Gson client = buildClient();
      client.fromJson(json, ApkSignatureCheck.class);
    } catch (Exception e){
      Log.e(DETECTOR_CLASS_NAME, "reportResult failed for data:" + result, e);
    }
  }

  public IntegrityProbe(int unused) {}
}
