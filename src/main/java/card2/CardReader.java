/*
 * Implements CardOps by calling the native RFCmdIoctl with a command number, an int parameter
 * array, input bytes, an output buffer and a one-element length array. Each of these methods
 * treats a return of 1 as success and copies outLen[0] bytes out of its fixed-size buffer. On any
 * other return, the byte[] methods give null and the int methods give -1. exchange instead uses
 * sdkRFCmdPassThrought, whose return value is itself the reply length.
 */
package card2;

import android.content.Context;

import com.dorvovan.libcards.CardsJni;

import app.util.HexUtil;
import util3.Logger;

public class CardReader implements CardOps {
  /**
   * Command numbers for RFCmdIoctl. The methods below pass the same values as literals, so
   * changing a constant here does not change what is sent.
   */
  public static final int CMD_VERSION = 1;
  
  public static final int CMD_READ = 2;
  
  public static final int CMD_FAST_READ = 3;
  
  public static final int CMD_WRITE = 4;
  
  public static final int CMD_WRITE_COMPAT = 5;
  
  public static final int CMD_READ_COUNTER = 6;
  
  public static final int CMD_AUTHENTICATE = 8;
  
  public static final int CMD_READ_SIGNATURE = 9;
  
  public Context context;
  
  public CardReader(Context context) {
    this.context = context;
  }
  
  @Override
  public byte[] readCounter(byte address) {
    Logger.debug("readCNT address:{}", Byte.valueOf(address));
    byte[] outBuf = new byte[64];
    int[] outLen = new int[1];
    byte[] data = new byte[0];
    // The byte address is widened to int with sign extension, so (byte)0x80 reaches the native
    // call as -128; the reply can fill at most 64 bytes.
    int ret = CardsJni.instance.RFCmdIoctl(6, new int[] { address }, data, 0, outBuf, outLen);
    Logger.debug("readCNT RFCmdIoctl ret:{} outLen:{}", Integer.valueOf(ret), Integer.valueOf(outLen[0]));
    // On success outLen[0] gives the count of valid bytes; it must not exceed the buffer length,
    // or System.arraycopy throws IndexOutOfBoundsException.
    if (ret == 1) {
      data = new byte[outLen[0]];
      System.arraycopy(outBuf, 0, data, 0, data.length);
      Logger.debug("readCNT:{}", HexUtil.toHexString(data));
      return data;
    } 
    return null;
  }
  
  @Override
  public byte[] fastRead(byte minAddress, byte maxAddress) {
    Logger.debug("fastRead minAddress:{} maxAddress:{}", Byte.valueOf(minAddress), Byte.valueOf(maxAddress));
    byte[] outBuf = new byte[128];
    int[] outLen = new int[1];
    byte[] data = new byte[0];
    // Both bounds travel as the two int parameters, lowest first, and the reply may fill up to 128
    // bytes.
    int ret = CardsJni.instance.RFCmdIoctl(3, new int[] { minAddress, maxAddress }, data, 0, outBuf, outLen);
    Logger.debug("fastRead RFCmdIoctl ret:{} outLen:{}", Integer.valueOf(ret), Integer.valueOf(outLen[0]));
    if (ret == 1) {
      data = new byte[outLen[0]];
      System.arraycopy(outBuf, 0, data, 0, data.length);
      Logger.debug("fastRead data:{}", HexUtil.toHexString(data));
      return data;
    } 
    return null;
  }
  
  @Override
  public byte[] getVersion() {
    byte[] outBuf = new byte[64];
    int[] outLen = new int[1];
    byte[] data = new byte[0];
    // The version query sends no parameters and no input bytes.
    int ret = CardsJni.instance.RFCmdIoctl(1, new int[0], data, 0, outBuf, outLen);
    Logger.debug("getCardVersion RFCmdIoctl ret:{} outLen:{}", Integer.valueOf(ret), Integer.valueOf(outLen[0]));
    if (ret == 1) {
      data = new byte[outLen[0]];
      System.arraycopy(outBuf, 0, data, 0, data.length);
      Logger.debug("version data:{}", HexUtil.toHexString(data));
      return data;
    } 
    return null;
  }
  
  @Override
  public int authenticate(byte[] authData) {
    byte[] outBuf = new byte[128];
    int[] outLen = new int[1];
    // authData is the input payload; a null authData throws NullPointerException here when its
    // length is read.
    int ret = CardsJni.instance.RFCmdIoctl(8, new int[0], authData, authData.length, outBuf, outLen);
    Logger.debug("authority RFCmdIoctl ret:{} outLen:{}", Integer.valueOf(ret), Integer.valueOf(outLen[0]));
    if (ret == 1) {
      // The reply is copied into the local parameter only for logging; the caller's array is not
      // changed and the caller sees only 0 or -1.
      authData = new byte[outLen[0]];
      System.arraycopy(outBuf, 0, authData, 0, authData.length);
      Logger.debug("authority data:{}", HexUtil.toHexString(authData));
      return 0;
    } 
    return -1;
  }
  
  @Override
  public byte[] read(byte address) {
    Logger.debug("read address:{}", Byte.valueOf(address));
    byte[] outBuf = new byte[128];
    int[] outLen = new int[1];
    byte[] data = new byte[0];
    int ret = CardsJni.instance.RFCmdIoctl(2, new int[] { address }, data, 0, outBuf, outLen);
    Logger.debug("read RFCmdIoctl ret:{} outLen:{}", Integer.valueOf(ret), Integer.valueOf(outLen[0]));
    if (ret == 1) {
      data = new byte[outLen[0]];
      System.arraycopy(outBuf, 0, data, 0, data.length);
      Logger.debug("read data:{}", HexUtil.toHexString(data));
      return data;
    } 
    return null;
  }
  
  @Override
  public int write(byte address, byte[] writeData, boolean isCompatibility) {
    Logger.debug("write address:{} writeData:{} isCompatibility:{}", Byte.valueOf(address), HexUtil.toHexString(writeData), Boolean.valueOf(isCompatibility));
    byte[] outBuf = new byte[128];
    int[] outLen = new int[1];
    // isCompatibility picks command 5 over command 4; both send the address as the single
    // parameter and writeData as the input.
    int ret = isCompatibility ? CardsJni.instance.RFCmdIoctl(5, new int[] { address }, writeData, writeData.length, outBuf, outLen) : CardsJni.instance.RFCmdIoctl(4, new int[] { address }, writeData, writeData.length, outBuf, outLen);
    Logger.debug("write RFCmdIoctl ret:{} outLen:{}", Integer.valueOf(ret), Integer.valueOf(outLen[0]));
    if (ret == 1) {
      writeData = new byte[outLen[0]];
      System.arraycopy(outBuf, 0, writeData, 0, writeData.length);
      Logger.debug("write data:{}", HexUtil.toHexString(writeData));
      return 0;
    } 
    return -1;
  }
  
  @Override
  public byte[] readSignature() {
    Logger.debug("readSIG");
    byte[] outBuf = new byte[64];
    int[] outLen = new int[1];
    byte[] data = new byte[0];
    // Unlike getVersion, one parameter is passed, with value 0, since new int[1] starts zeroed.
    int ret = CardsJni.instance.RFCmdIoctl(9, new int[1], data, 0, outBuf, outLen);
    Logger.debug("readSIG RFCmdIoctl ret:{} outLen:{}", Integer.valueOf(ret), Integer.valueOf(outLen[0]));
    if (ret == 1) {
      data = new byte[outLen[0]];
      System.arraycopy(outBuf, 0, data, 0, data.length);
      Logger.debug("readSIG:{}", HexUtil.toHexString(data));
      return data;
    } 
    return null;
  }
  
  @Override
  public byte[] exchange(byte[] command) {
    Logger.debug("exchangeCmd send:{}", HexUtil.toHexString(command));
    byte[] outBuf = new byte[256];
    // The first argument is 1 and the last is the buffer capacity, 256.
    int ret = CardsJni.instance.sdkRFCmdPassThrought(1, command, command.length, outBuf, 256);
    Logger.debug("exchangeCmd sdkRFCmdPassThrought ret:{} outLen:{}", Integer.valueOf(ret));
    // A positive return is taken as the reply length; zero or a negative value yields null.
    if (ret > 0) {
      command = new byte[ret];
      // The command parameter is reused to hold the reply, trimmed to ret bytes; a ret above 256
      // would make arraycopy throw.
      System.arraycopy(outBuf, 0, command, 0, ret);
      Logger.debug("exchangeCmd receive:{}", HexUtil.toHexString(command));
      return command;
    } 
    return null;
  }
}
