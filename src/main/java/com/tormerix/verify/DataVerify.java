/*
 * Tries to load a native verification library when the class is first initialized and records in
 * the CapabilityConfig singleton whether that worked. One shared instance comes from getInstance.
 * init copies the recorded flag into libLoaded, and every verify method calls its native only
 * while libLoaded is true. Most named checks pass a fixed type string through verifyData to
 * VerifyData, while verifyPrintData and verifySelf go to their own natives. init must run before
 * any verify call for a missing library to be respected, because libLoaded starts out true.
 */
package com.tormerix.verify;

import app.payment.CapabilityConfig;

import logging.Logger;

public class DataVerify
{

  public static DataVerify instance;
  public static final String ICC_TYPE = "icc";
  public static final String MAG_TYPE = "mag";
  public static final String PICC_TYPE = "picc";
  public static final String PRINT_TYPE = "print";
  public static final String SCAN_TYPE = "scan";
  public static final String SEARCH_TYPE = "search";
  /**
   * Starts true and only reflects the real load result after init().
   */
  public boolean libLoaded = true;

  static
  {
    try
    {
      // Catching Throwable lets the class load even when the library is missing. The outcome is
      // kept in CapabilityConfig instead.
      Logger.debug(DataVerify.class, "System.loadLibrary");
      System.loadLibrary("bw_verify");
      Logger.debug(DataVerify.class, "System.loadLibrary success");
      CapabilityConfig.getInstance().setLibExist(true);
    }
    catch (Throwable t)
    {
      Logger.debug(DataVerify.class, "No verify library");
      CapabilityConfig.getInstance().setLibExist(false);
    }

    instance = null;
  }

  /**
   * Creates the instance on first call and returns that same object afterwards.
   */
  public static DataVerify getInstance()
  {
    if (instance == null) {
      instance = new DataVerify();
    }
    return instance;
  }

  public void init()
  {
    Logger.debug(DataVerify.class, "init");
    this.libLoaded = CapabilityConfig.getInstance().isLibExist();
    boolean bool = this.libLoaded;
    Logger.debug(DataVerify.class, "isLibExist:" + bool);
  }

  public void verifyData(String type)
  {
    boolean bool = this.libLoaded;
    Logger.debug(DataVerify.class, "isLibExist:" + bool);
    if (this.libLoaded) {
      // The type string reaches the native unchanged.
      VerifyData(type);
    }
  }

  /**
   * Like the other named checks, this passes its fixed type text to verifyData, which tests
   * libLoaded again.
   */
  public void verifyIcc()
  {
    Logger.debug(DataVerify.class, "verifyIcc>>>");
    boolean bool = this.libLoaded;
    Logger.debug(DataVerify.class, "isLibExist:" + bool);
    if (this.libLoaded) {
      verifyData("icc");
    }
  }

  public void verifyMag()
  {
    Logger.debug(DataVerify.class, "verifyMag>>>");
    boolean bool = this.libLoaded;
    Logger.debug(DataVerify.class, "isLibExist:" + bool);
    if (this.libLoaded) {
      verifyData("mag");
    }
  }

  public void verifyPicc()
  {
    Logger.debug(DataVerify.class, "verifyPicc>>>");
    boolean bool = this.libLoaded;
    Logger.debug(DataVerify.class, "isLibExist:" + bool);
    if (this.libLoaded) {
      verifyData("picc");
    }
  }

  public void verifyPrint(int value)
  {
    Logger.debug(DataVerify.class, "verifyPrint>>>" + value);
    boolean bool = this.libLoaded;
    Logger.debug(DataVerify.class, "isLibExist:" + bool);
    if (this.libLoaded) {
      // Puts the value into the type text, so value 3 sends "print 3". It goes to VerifyData, not
      // VerifyPrint.
      verifyData("print " + value);
    }
  }

  public void verifyPrintData(String type)
  {
    boolean bool = this.libLoaded;
    Logger.debug(DataVerify.class, "isLibExist:" + bool);
    if (this.libLoaded) {
      // This path goes to the VerifyPrint native, unlike verifyPrint, which goes through
      // verifyData.
      VerifyPrint(type);
    }
  }

  public void verifyScan()
  {
    Logger.debug(DataVerify.class, "verifyScan>>>");
    boolean bool = this.libLoaded;
    Logger.debug(DataVerify.class, "isLibExist:" + bool);
    if (this.libLoaded) {
      verifyData("scan");
    }
  }

  public void verifySearch()
  {
    Logger.debug(DataVerify.class, "verifySearch>>>");
    boolean bool = this.libLoaded;
    Logger.debug(DataVerify.class, "isLibExist:" + bool);
    if (this.libLoaded) {
      verifyData("search");
    }
  }

  public void verifySelf(String type)
  {
    boolean bool = this.libLoaded;
    Logger.debug(DataVerify.class, "isLibExist:" + bool);
    if (this.libLoaded) {
      // Passes type unchanged to the VerifySelf native.
      VerifySelf(type);
    }
  }

  private native void VerifyData(String data);

  private native void VerifyPrint(String data);

  private native void VerifySelf(String data);
}
