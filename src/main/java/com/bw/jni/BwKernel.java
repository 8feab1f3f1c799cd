/*
 * Exposes a native payment-kernel library to Java and lets the native side reach the KernelManager
 * singleton. The static block loads the library when the class is first initialized, so every
 * native method depends on it. Most public methods forward a kernel type and byte buffers
 * unchanged to a private native and return its int status. initAidList and loadCapks build their
 * buffers in Java and feed them to the kernel one entry at a time. getVersion turns a native byte
 * buffer into a String. processCommand goes the other way and hands a command to
 * KernelManager.transmit.
 */
package com.bw.jni;

import app.emv.KernelManager;

import app.emv2.AidParameter;
import app.emv2.ContactlessParam;

import app.util.HexUtil;
import com.payneteasy.tlv.BerTlvBuilder;
import com.payneteasy.tlv.BerTlv;
import com.payneteasy.tlv.BerTag;

import java.util.Iterator;
import java.util.List;

public class BwKernel
{
  public static final int KERNEL_MODE_0 = 0;
  public static final int KERNEL_MODE_1 = 1;
  public static final int KERNEL_MODE_10 = 10;
  public static final int KERNEL_MODE_11 = 11;
  public static final int KERNEL_MODE_12 = 12;
  public static final int KERNEL_MODE_13 = 13;
  public static final int KERNEL_MODE_2 = 2;
  public static final int KERNEL_MODE_3 = 3;
  public static final int KERNEL_MODE_4 = 4;
  public static final int KERNEL_MODE_5 = 5;
  public static final int KERNEL_MODE_6 = 6;
  public static final int KERNEL_MODE_7 = 7;
  public static final int KERNEL_MODE_8 = 8;
  public static final int KERNEL_MODE_9 = 9;

  static
  {
    // Runs once, on the first use of the class. If the library cannot be loaded, the
    // UnsatisfiedLinkError is not caught here, so the class fails to initialize.
    System.loadLibrary("BW_POS_Kernel_v1.0");
  }

  public static String processCommand(int errorType, byte[] command, int commandLength)
  {
    // Passes all three arguments unchanged to the KernelManager singleton and returns the String
    // that transmit produces.
    return KernelManager.getInstance().transmit(errorType, command, commandLength);
  }

  /**
   * Returns 0 on success. loadCapks treats any other value as a failed add.
   */
  private static native int AddCapkFun(int length, byte[] data);

  private static native int CleanKernelFun(int kernalType, byte[] input, byte[] output);

  public static native int ClearAidFun();

  public static native int ClearCapkFun();

  /**
   * Despite their names, pusInLength and pusOutLength are the input and output buffers given to
   * CleanKernelFun, not lengths.
   */
  public static int cleanKernel(int kernalType, byte[] pusInLength, byte[] pusOutLength)
  {
    return CleanKernelFun(kernalType, pusInLength, pusOutLength);
  }

  private static native int GetVersionFun(int kernelType, byte[] out);

  public static String getVersion(int kernelType)
  {
    // The native call writes up to 128 bytes and returns the count it wrote, or -1 on failure. If
    // it returned 5, the result is the first 5 bytes decoded with the platform default charset. A
    // count above 128 or below -1 makes the String constructor throw IndexOutOfBoundsException.
    byte[] out = new byte[128];
    int length = GetVersionFun(kernelType, out);
    if (length != -1) {
      return new String(out, 0, length);
    }
    return null;
  }

  public static int initAidList(List<AidParameter> paramList)
  {
    // A null or empty list returns 0 without touching the kernel. The method also returns 0
    // whatever each native call returns.
    if ((paramList == null) || (paramList.size() <= 0)) {
      return 0;
    }
    Iterator paramLis = paramList.iterator();
    byte[] dataList;

    while (paramLis.hasNext())
    {
      // each AID is wrapped under tag 9F06 before being handed to the kernel
      BerTlvBuilder builder = new BerTlvBuilder((BerTag) null);
      // A new builder is made for each entry, so each array sent to the kernel holds exactly one
      // TLV, wrapping the bytes from AidParameter.build.
      builder.addBerTlv(new BerTlv(new BerTag(HexUtil.hexToBytes("9F06")), ((AidParameter)paramLis.next()).build()));
      dataList = builder.buildArray();
      // The length is passed with the array, and entries reach the kernel one call at a time in
      // list order.
      InitialAidListFun(dataList.length, dataList);
    }

    return 0;
  }

  private static native int InitialAidListFun(int length, byte[] data);

  /**
   * Like the init wrappers below, this passes the kernel type and the parameter bytes to its
   * native and returns the native status. pusParameterLen holds the parameter data itself, not a
   * length.
   */
  public static int initAmexParameter(int kernalType, byte[] pusParameterLen) {
    return InitialAmexParameterFun(kernalType, pusParameterLen);
  }

  private static native int InitialAmexParameterFun(int kernalType, byte[] parameters);

  public static int loadCapks(List<ContactlessParam> paramList){
    // The kernel's CAPK store is cleared first, so after a full run it holds only this list's
    // entries. An empty list leaves it empty and returns 0.
    ClearCapkFun();
    Iterator localIterator = paramList.iterator();
    byte[] dataList;
    while (localIterator.hasNext())
    {
      dataList = ((ContactlessParam)localIterator.next()).build();

      // The loop stops at the first failed add and returns -1. Entries before it remain loaded and
      // later ones are never sent.
      if (AddCapkFun(dataList.length, dataList) != 0) {
        return -1 ;
      }
    }
    return 0;
  }

  public static int initDiscoverParameter(int kernalType, byte[] pusParameterLen) {
    return  InitialDiscoverParameterFun(kernalType, pusParameterLen);
  }

  private static native int InitialDiscoverParameterFun(int kernalType, byte[] parameters);

  public static int initEntry(int kernalType, byte[] pusParameterLen){
    return InitialEntryFun(kernalType, pusParameterLen);
  }

  private static native int InitialEntryFun(int kernalType, byte[] parameters);

  public static int initExceptionFiles(int kernalType, byte[] pusParameterLen)
  {
    return  InitialExceptionFilesFun(kernalType, pusParameterLen);
  }

  private static native int InitialExceptionFilesFun(int kernalType, byte[] parameters);

  public static int initPublicRevocation(int kernalType, byte[] pusParameterLen) {
    return InitialPublicRevocationFun(kernalType, pusParameterLen);
  }

  private static native int InitialPublicRevocationFun(int kernalType, byte[] parameters);

  public static int initKernelConfig(int kernalType, byte[] pusParameterLen) {
    return InitialKernelConfigFun(kernalType, pusParameterLen);
  }

  private static native int InitialKernelConfigFun(int kernalType, byte[] parameters);

  public static int initMastrtParameter(int kernalType, byte[] pusParameterLen) {
    return InitialMastrtParameterFun(kernalType, pusParameterLen);
  }

  private static native int InitialMastrtParameterFun(int kernalType, byte[] parameters);

  public static int initMirParameter(int kernalType, byte[] pusParameterLen){
    return InitialMirParameterFun(kernalType, pusParameterLen);
  }

  private static native int InitialMirParameterFun(int kernalType, byte[] parameters);

  public static int initPureParameter(int kernalType, byte[] pusParameterLen) {
    return InitialPureParameterFun(kernalType, pusParameterLen);
  }

  private static native int InitialPureParameterFun(int kernalType, byte[] parameters);

  public static int initQpbocParameter(int kernalType, byte[] pusParameterLen) {
    return InitialQpbocParameterFun(kernalType, pusParameterLen);
  }

  private static native int InitialQpbocParameterFun(int kernalType, byte[] parameters);

  public static int initQvsdcParameter(int kernalType, byte[] pusParameterLen) {
    return InitialQvsdcParameterFun(kernalType, pusParameterLen);
  }

  private static native int InitialQvsdcParameterFun(int kernalType, byte[] parameters);

  public static int initRuPayParameter(int kernalType, byte[] pusParameterLen) {
    return InitialRuPayParameterFun(kernalType, pusParameterLen);
  }

  private static native int InitialRuPayParameterFun(int kernalType, byte[] parameters);

  public static int initTerminalInfo(int kernalType, byte[] pusParameterLen) {
    return InitialTerminalInfoFun(kernalType, pusParameterLen);
  }

  private static native int InitialTerminalInfoFun(int kernalType, byte[] parameters);

  /**
   * Ignores all its arguments and always returns -1, the same failure value that loadCapks uses.
   */
  public static int notSupported(byte kernelType, byte[] data, int length){
    return -1;
  }

  /**
   * The two byte arrays are the input and output buffers for StartKernelFun, not lengths.
   */
  public static int startKernel(int kernalType, byte[] pusInLength, byte[] pusOutLength) {
    return StartKernelFun(kernalType, pusInLength, pusOutLength);
  }

  private static native int StartKernelFun(int kernalType, byte[] input, byte[] output);
}
