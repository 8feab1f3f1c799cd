package com.pos.sdk.pinpad;

import android.os.RemoteException;

import java.util.Arrays;
import java.util.Objects;

public class PinPadServiceClient implements PinPadService {

  public final PinPad pinPad;

  public PinPadServiceClient(PinPad pinPad) {
    Objects.requireNonNull(pinPad);
    this.pinPad = pinPad;
  }


  /**
   * Query key information.
   *
   * @param length length selector
   * @param type   the key type to check
   * @param index  index of the key
   * @return information of the key
   */
  @Override
  public byte[] queryKeyCheck(KeyLength length, KeyType2 type, int index) {
    // Index 0 is accepted, and only negative values are rejected.
    if (index < 0) {
      throw new RuntimeException("keyId should be > 0");
    }
    try {

      // Both selectors are sent as enum ordinals, so KeyLength.BYTE4 and each KeyType2 depend on
      // declaration order.
      byte b = (byte) type.ordinal();
      // DEK is queried with type code 0x10 instead of its ordinal
      if (type == KeyType2.DEK) {
        b = (byte) 0x10;
      }
      // The index is masked to one byte, so 300 is sent as 44.
      return pinPad.getKeyInfo((byte) length.ordinal(), b, (byte) (index & 0xFF));
    } catch (RemoteException e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * 密码输入
   */
  @Override
  public void startPinRead(PinRequest request, PinPadPinCallback callback) {
    try {
      // A null request throws NullPointerException here. A remote failure reaches the callback as
      // -9999.
      pinPad.startPinEntry(request.getRequest(), callback);
    } catch (RemoteException e) {
      e.printStackTrace();
      if (callback != null) {
        try {
          callback.onError(-9999, e.getMessage());
        } catch (RemoteException e1) {
          e1.printStackTrace();
        }
      }
    }
  }

  @Override
  public boolean loadWorkKey(int index, int mode, byte[] value) {
    // Uses mode 1 with no check value. The second argument becomes loadWorkKeyCore's key selector.
    return this.loadWorkKeyCore(1, index, mode, value, null);
  }


  @Override
  public byte[] getKeyInfo(KeyType2 type, int index) {
    // Fixes the length selector to BYTE4.
    return queryKeyCheck(KeyLength.BYTE4, type, index);
  }

  /**
   * 根据输入数据计算MAC.
   *
   * @param data 计算MAC数据
   * @return MAC数据
   */
  @Override
  public byte[] calculateMac(MacRequest data) {
    try {
      // Returns null when the remote call fails.
      return pinPad.processRequest(data.getRequest());
    } catch (RemoteException e) {
      e.printStackTrace();
    }
    return null;
  }

  @Override
  public byte[] encryptData(int ctr, byte[] data, boolean enc) {
    return encryptDataWithIv(ctr, data, enc, null);
  }

  /**
   * 带超时的密码输入; 远程调用失败时通过回调的onError报告.
   *
   * @param params   密码请求
   * @param callback 回调
   * @param timeout  密码输入等待时间
   */
  @Override
  public void startPinReadWithTimeout(PinRequest params, PinPadPinCallback callback,
                                      int timeout) {
    try {
      pinPad.startPinEntryTimeout(params.getRequest(), callback, timeout);
    } catch (RemoteException e) {
      e.printStackTrace();
      if (callback != null) {
        try {
          // The failure reaches the caller as -9999, the same code KeyDataAccessor uses. An
          // exception from onError itself is printed and dropped.
          callback.onError(-9999, e.getMessage());
        } catch (RemoteException e1) {
          e1.printStackTrace();
        }
      }
    }
  }

  /**
   * @param wkIndex key index
   * @param wk      key data
   * @param kcv     check value, null or 4 bytes
   */
  @Override
  public boolean loadTekKeyChecked(int wkIndex, byte[] wk, byte[] kcv) {

    Objects.requireNonNull(wk);
    if (kcv != null && kcv.length != 4) {
      throw new RuntimeException("Checkvalue should be null or has 4 bytes");
    }

    if (wkIndex < 0) {
      throw new RuntimeException("tekId should be > 0");
    }

    try {
      // The index is cast to a byte, so 200 is sent as -56.
      return pinPad.verifyCryptogram((byte) wkIndex, wk, kcv);
    } catch (RemoteException e) {
      e.printStackTrace();
    }
    return false;
  }

  @Override
  public byte[] encryptDataWithIv(int ctr, byte[] data, boolean enc, byte[] initVac) {


    // Only negative ids throw. initVac may be null, as encryptData passes.
    if (ctr < 0) {
      throw new RuntimeException("tdkId should be > 0");
    }

    Objects.requireNonNull(data);
    try {
      return pinPad.calcMac(enc, (byte) ctr, data, initVac);
    } catch (RemoteException e) {
      e.printStackTrace();
    }
    return null;
  }

  @Override
  public byte[] decryptData(int ctr, byte[] data, boolean isk) {

    return decryptDataWithIv(ctr, data, isk, null);
  }

  @Override
  public byte[] decryptDataWithIv(int ctr, byte[] data, boolean dcr, byte[] initVac) {


    if (ctr < 0) {
      throw new RuntimeException("tdkId should be > 0");
    }

    Objects.requireNonNull(data);
    try {
      return pinPad.encryptBlock(dcr, (byte) ctr, data, initVac);
    } catch (RemoteException e) {
      e.printStackTrace();
    }
    return null;
  }

  @Override
  public boolean loadTmkKey(int wkKeyIndex, int macKeyIndex, byte[] mac) {
    // Mode 3 with no check value.
    return loadWorkKeyCore(3, wkKeyIndex, macKeyIndex, mac, null);
  }

  /**
   * Loads a key of the given type; a non-null 4 byte check value is appended to the key data.
   */
  @Override
  public boolean loadKeyWithKcv(int type, int wkKeyIndex, int keyIndex, byte[] value, byte[] kcv) {

    // No range check on the indexes here. Values are cast to bytes directly.
    Objects.requireNonNull(value);

    // Example: a 16-byte key with a 4-byte check value is sent as 20 bytes. Only the first 4 bytes
    // of kcv are used, and a shorter kcv throws ArrayIndexOutOfBoundsException.
    if (kcv != null) {
      int len = value.length;
      // copyOf makes a new array, so the caller's key array is left unchanged.
      value = Arrays.copyOf(value, len + 4);
      System.arraycopy(kcv, 0, value, len, 4);
    }

    try {
      return pinPad.verifyKcv((byte) type, value, (byte) wkKeyIndex, (byte) keyIndex);
    } catch (RemoteException e) {
      e.printStackTrace();
    }

    return false;
  }

  @Override
  public boolean loadMacKey(int ksn, int tmkId, byte[] key) {
    // Sends type 0 through loadKeyByType.
    return loadKeyByType(0, ksn, tmkId, key);
  }

  @Override
  public boolean loadWorkKeyCore(int mode, int wkId, int kSelect, byte[] value, byte[] kcv) {
    Objects.requireNonNull(value);
    if (kcv != null && kcv.length != 4) {
      throw new RuntimeException("Checkvalue should be null or has 4 bytes");
    }
    // Only negative ids are rejected. Ids above 255 keep only their low byte after the casts
    // below.
    if (kSelect < 0 || wkId < 0) {
      throw new RuntimeException("workKeyId and tekId should be > 0");
    }

    try {
      // Mode is 1 from loadWorkKey and loadWorkKeyChecked, 2 from the Tek variants, and 3 from
      // loadTmkKey and loadTmkKeyChecked.
      return pinPad.verifyPinOffset((byte) mode, (byte) wkId, (byte) kSelect, value,
              kcv);
    } catch (RemoteException e) {
      e.printStackTrace();
    }

    return false;
  }

  @Override
  public boolean loadTekTmkKey(int wkId, int tekKeyId, byte[] mac) {

    // Same as loadTekTmkKeyChecked without a check value.
    return loadTekTmkKeyChecked(wkId, tekKeyId, mac, null);


  }

  @Override
  public boolean loadTmk(int tekId, byte[] tekKeyId) {
    Objects.requireNonNull(tekKeyId);
    if (tekId < 0) {
      throw new RuntimeException("tmkId should be > 0");
    }
    try {
      // The key data goes first and the id second, the reverse of this method's parameter order.
      return pinPad.checkPinBlock(tekKeyId, (byte) tekId);
    } catch (RemoteException e) {
      e.printStackTrace();
    }
    return false;
  }

  @Override
  public boolean loadWorkKeyTekChecked(int tekId, int mac, byte[] wk, byte[] kcv) {

    // Mode 2 with an optional 4-byte check value.
    return loadWorkKeyCore(2, tekId, mac, wk, kcv);
  }

  @Override
  public boolean loadWorkKeyTek(int tekId, int mac, byte[] wk) {
    return loadWorkKeyCore(2, tekId, mac, wk, null);
  }

  /**
   * 重置密码键盘
   */
  public void reset() {
    try {
      // Calls cancel on the pinpad. clearKeys calls its reset instead.
      pinPad.cancel();
    } catch (RemoteException e) {
      e.printStackTrace();
    }
  }

  /**
   * 设置是否需要提示音
   *
   * @param trueOrFalse false不出提示音,true出提示音
   */
  public void setVerbose(boolean trueOrFalse) {
    try {
      pinPad.setSoundEnabled(trueOrFalse);
    } catch (RemoteException e) {
      e.printStackTrace();
    }
  }

  public void clearKeys() {
    try {
      // Calls the pinpad's reset, not cancel as reset() does.
      pinPad.reset();
    } catch (RemoteException e) {
      e.printStackTrace();

    }
  }

  /**
   * Set switch bypass flag.
   */
  public boolean queryStatus(boolean bypass) {
    try {
      // Returns the remote result, or false when the call fails.
      return pinPad.setBypass(bypass);
    } catch (RemoteException e) {
      e.printStackTrace();
    }
    return false;
  }

  @Override
  public boolean loadTekTmkKeyChecked(int tekId, int tekKeyId, byte[] kcv, byte[] checkValue) {

    Objects.requireNonNull(kcv);
    if (checkValue != null && checkValue.length != 4) {
      throw new RuntimeException("Checkvalue should be null or has 4 bytes");
    }
    if (tekId < 0 || tekKeyId < 0) {
      throw new RuntimeException("tekId and tmkId should be > 0");
    }
    try {
      // The first byte is always 0 here.
      return pinPad.verifyMacData((byte) 0, (byte) tekId, (byte) tekKeyId, kcv, checkValue);
    } catch (RemoteException e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * 检测管理密钥,管理密钥分为单管理密钥和双管理密钥
   * 目前单管理密钥查询Key类型是0x81,双管理密钥查询Key类型是0x82.
   *
   * @param single true单管理密钥 false 双管理密钥
   * @return 检测密钥是否存在
   */
  public boolean setPinSecure(boolean single) {
    final byte type = (byte) (single ? 0x81 : 0x82);
    try {
      return pinPad.isKeyLoaded(type);
    } catch (RemoteException e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * @param tekId       TEK索引
   * @param cipherText  数据
   * @param encryptFlag 标志
   * @return 处理结果
   */
  public byte[] encryptWithTek(int tekId, byte[] cipherText, boolean encryptFlag) {
    try {
      // No range or null checks. tekId is cast to a byte.
      return pinPad.exchangeData(encryptFlag, (byte) tekId, cipherText);
    } catch (RemoteException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * @param tekId       TEK索引
   * @param plainText   数据
   * @param encryptFlag 标志
   * @return 处理结果
   */
  public byte[] decryptWithTek(int tekId, byte[] plainText, boolean encryptFlag) {
    try {
      // No range or null checks. tekId is cast to a byte.
      return pinPad.encryptData(encryptFlag, (byte) tekId, plainText);
    } catch (RemoteException e) {
      e.printStackTrace();
    }
    return null;
  }

  @Override
  public boolean loadPinKeyChecked(int tekId, int pinKeyId, byte[] kConfusion, byte[] checkValue) {
    // loadKeyWithKcv type codes: 0 PIN, 1 data, 2 MAC, 6 TDK. loadKeyByType uses 1 for PIN and 0
    // for MAC.
    return loadKeyWithKcv(0, tekId, pinKeyId, kConfusion, checkValue);
  }

  /**
   * 存储Tdk密钥
   */
  public boolean loadTdkKey(int tekId, int tdkKeyId, byte[] expectedCheckValue) {

    // Type 6, matching loadTdkKeyChecked.
    return loadKeyByType(6, tekId, tdkKeyId, expectedCheckValue);
  }

  /**
   * 存储PIN密钥
   *
   * @return 是否存储成功
   */
  @Override
  public boolean loadPinKey(int tekId, int pinKeyId, byte[] pinKey) {
    return loadKeyByType(1, tekId, pinKeyId, pinKey);
  }


  /**
   * 存储TDK密钥(带校验值)
   */
  public boolean loadTdkKeyChecked(int tekId, int tdkKeyId, byte[] keyCrc, byte[] checkValue) {
    return loadKeyWithKcv(6, tekId, tdkKeyId, keyCrc, checkValue);
  }

  /**
   * 存储数据密钥
   *
   * @return 是否存储成功
   */
  @Override
  public boolean loadDataKey(int tekId, int tdkKeyId, byte[] expectedCheckValue) {
    return loadKeyByType(2, tekId, tdkKeyId, expectedCheckValue);
  }

  /**
   * 存储DK密钥 (TDK类型)
   *
   * @return 是否存储成功
   */
  public boolean loadDkKey(int tekId, int dkKeyId, byte[] key) {
    return loadKeyByType(6, tekId, dkKeyId, key);
  }

  @Override
  public boolean loadMacKeyChecked(int macKey, int tmkEnc, byte[] kcv, byte[] checkValue) {
    return loadKeyWithKcv(2, macKey, tmkEnc, kcv, checkValue);
  }

  @Override
  public boolean loadTekKey(int dataKeyEnc, byte[] kcvEnc) {

    // Same as loadTekKeyChecked without a check value.
    return loadTekKeyChecked(dataKeyEnc, kcvEnc, null);
  }

  @Override
  public boolean loadTmkKeyChecked(int macKeyEnc, int expectedCheckValue, byte[] kcv, byte[] checkValue) {

    return loadWorkKeyCore(3, macKeyEnc, expectedCheckValue, kcv, checkValue);
  }

  /**
   * 自定义装载秘钥
   */
  @Override
  public boolean loadKeyByType(int type, int realKey, int key, byte[] data) {
    Objects.requireNonNull(data);

    // Both ids are checked, but the type is cast without any range check.
    if (key < 0 || realKey < 0) {
      throw new RuntimeException("workKeyId and tmkId should be > 0");
    }
    try {
      return pinPad.verifyKcv((byte) type, data, (byte) realKey, (byte) key);
    } catch (RemoteException e) {
      e.printStackTrace();
    }
    return false;
  }

  @Override
  public boolean loadDataKeyChecked(int dataKeyEnc, int expectedCheckValue, byte[] kcvEnc, byte[] key) {
    return loadKeyWithKcv(1, dataKeyEnc, expectedCheckValue, kcvEnc, key);
  }

  @Override
  public boolean loadWorkKeyChecked(int id, int realKey, byte[] keyType, byte[] checkValue) {
    return loadWorkKeyCore(1, id, realKey, keyType, checkValue);
  }

  /**
   * 获取SN序列号
   *
   * @return SN
   */
  @Override
  public byte[] getSerialNumber() {
    try {
      // Returns null when the remote call fails.
      return pinPad.readPinPadInfo();
    } catch (RemoteException e) {
      e.printStackTrace();
    }
    return null;
  }
}
