/*
 * Adapts PinPadService onto a PinPad binder. Each method checks its arguments, narrows ints to
 * bytes and makes a single PinPad call. Many load methods are thin wrappers that fix a mode or
 * key-type number and delegate to loadWorkKeyCore, loadKeyWithKcv, loadKeyByType,
 * loadTekKeyChecked or loadTekTmkKeyChecked. Argument errors throw before any remote call. A
 * RemoteException is printed and becomes null, false or an onError(-9999, ...) callback. The only
 * state is the final pinPad reference, so calls need no particular order.
 */
package com.pos.sdk.pinpad;

import android.os.RemoteException;

import java.util.Arrays;
import java.util.Objects;

public class PinPadServiceClient implements PinPadService {

  /**
   * Made non-null by the constructor; every method uses it without a null check.
   */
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
    // Only negative indexes throw; index 0 is accepted.
    if (index < 0) {
      throw new RuntimeException("keyId should be > 0");
    }
    try {

      // The type code is the enum ordinal, for example PIK sends 3, so reordering KeyType2 changes
      // the codes sent.
      byte b = (byte) type.ordinal();
      // DEK is queried with type code 0x10 instead of its ordinal
      if (type == KeyType2.DEK) {
        b = (byte) 0x10;
      }
      // Only the low 8 bits of index are sent, so 300 goes out as 44.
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
          // A failure while reporting the error is only printed, so the caller never sees an
          // exception from this method.
          callback.onError(-9999, e.getMessage());
        } catch (RemoteException e1) {
          e1.printStackTrace();
        }
      }
    }
  }

  @Override
  public boolean loadWorkKey(int keyIndex, int workKeyId, byte[] key) {
    // Uses mode 1 with no check value. The second argument becomes loadWorkKeyCore's workKeyId.
    return this.loadWorkKeyCore(1, keyIndex, workKeyId, key, null);
  }


  @Override
  public byte[] getKeyInfo(KeyType2 type, int index) {
    // Fixes the length selector to KeyLength.BYTE4.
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
      // A null MacRequest throws NullPointerException; the CommandData built by MacRequest.Builder
      // is sent unchanged.
      return pinPad.processRequest(data.getRequest());
    } catch (RemoteException e) {
      e.printStackTrace();
    }
    return null;
  }

  @Override
  public byte[] encryptData(int keyIndex, byte[] data, boolean useBlackAlgo) {
    return encryptDataWithIv(keyIndex, data, useBlackAlgo, null);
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
      // A null params throws NullPointerException; timeout is forwarded without any range check.
      pinPad.startPinEntryTimeout(params.getRequest(), callback, timeout);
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

  /**
   * @param index      key index
   * @param key        key data
   * @param checkValue check value, null or 4 bytes
   */
  @Override
  public boolean loadTekKeyChecked(int index, byte[] key, byte[] checkValue) {

    Objects.requireNonNull(key);
    if (checkValue != null && checkValue.length != 4) {
      throw new RuntimeException("Checkvalue should be null or has 4 bytes");
    }

    if (index < 0) {
      throw new RuntimeException("tekId should be > 0");
    }

    try {
      // The index is narrowed to a byte, so 256 is sent as 0.
      return pinPad.verifyCryptogram((byte) index, key, checkValue);
    } catch (RemoteException e) {
      e.printStackTrace();
    }
    return false;
  }

  @Override
  public byte[] encryptDataWithIv(int keyIndex, byte[] data, boolean useBlackAlgo, byte[] iv) {


    // Only negative ids throw. iv may be null, as encryptData passes.
    if (keyIndex < 0) {
      throw new RuntimeException("tdkId should be > 0");
    }

    Objects.requireNonNull(data);
    try {
      // keyIndex is narrowed to a byte, so 200 is sent as -56.
      return pinPad.calcMac(useBlackAlgo, (byte) keyIndex, data, iv);
    } catch (RemoteException e) {
      e.printStackTrace();
    }
    return null;
  }

  @Override
  public byte[] decryptData(int keyIndex, byte[] data, boolean useBlackAlgo) {

    return decryptDataWithIv(keyIndex, data, useBlackAlgo, null);
  }

  @Override
  public byte[] decryptDataWithIv(int keyIndex, byte[] data, boolean useBlackAlgo, byte[] iv) {


    if (keyIndex < 0) {
      throw new RuntimeException("tdkId should be > 0");
    }

    Objects.requireNonNull(data);
    try {
      // Same checks and narrowing as encryptDataWithIv, with iv null when reached through
      // decryptData.
      return pinPad.encryptBlock(useBlackAlgo, (byte) keyIndex, data, iv);
    } catch (RemoteException e) {
      e.printStackTrace();
    }
    return null;
  }

  @Override
  public boolean loadTmkKey(int keyIndex, int workKeyId, byte[] key) {
    // Mode 3 with no check value, the same mode loadTmkKeyChecked uses.
    return loadWorkKeyCore(3, keyIndex, workKeyId, key, null);
  }

  /**
   * Loads a key of the given type; a non-null 4 byte check value is appended to the key data.
   */
  @Override
  public boolean loadKeyWithKcv(int keyType, int tmkId, int workKeyId, byte[] key, byte[] checkValue) {

    Objects.requireNonNull(key);

    // Example: a 16-byte key with a 4-byte check value is sent as 20 bytes. Only the first 4 bytes
    // of checkValue are used, and a shorter checkValue throws ArrayIndexOutOfBoundsException.
    if (checkValue != null) {
      int len = key.length;
      // Arrays.copyOf makes a new array, so the caller's key array is left unchanged.
      key = Arrays.copyOf(key, len + 4);
      System.arraycopy(checkValue, 0, key, len, 4);
    }

    try {
      // keyType and both ids are not range-checked here; negative values are sent as narrowed
      // bytes.
      return pinPad.verifyKcv((byte) keyType, key, (byte) tmkId, (byte) workKeyId);
    } catch (RemoteException e) {
      e.printStackTrace();
    }

    return false;
  }

  @Override
  public boolean loadMacKey(int keyIndex, int workKeyId, byte[] key) {
    // Sends key type 0 through loadKeyByType.
    return loadKeyByType(0, keyIndex, workKeyId, key);
  }

  @Override
  public boolean loadWorkKeyCore(int mode, int keyIndex, int workKeyId, byte[] key, byte[] checkValue) {
    Objects.requireNonNull(key);
    if (checkValue != null && checkValue.length != 4) {
      throw new RuntimeException("Checkvalue should be null or has 4 bytes");
    }
    // Zero is allowed for both ids; only negative values throw.
    if (workKeyId < 0 || keyIndex < 0) {
      throw new RuntimeException("workKeyId and tekId should be > 0");
    }

    try {
      // Wrappers use mode 1 (loadWorkKey, loadWorkKeyChecked), 2 (loadWorkKeyTek,
      // loadWorkKeyTekChecked) and 3 (loadTmkKey, loadTmkKeyChecked).
      return pinPad.verifyPinOffset((byte) mode, (byte) keyIndex, (byte) workKeyId, key,
              checkValue);
    } catch (RemoteException e) {
      e.printStackTrace();
    }

    return false;
  }

  @Override
  public boolean loadTekTmkKey(int keyIndex, int workKeyId, byte[] key) {

    // Same as the checked variant with no check value.
    return loadTekTmkKeyChecked(keyIndex, workKeyId, key, null);


  }

  @Override
  public boolean loadTmk(int index, byte[] key) {
    Objects.requireNonNull(key);
    if (index < 0) {
      throw new RuntimeException("tmkId should be > 0");
    }
    try {
      // Here the key comes before the index, unlike the other load calls.
      return pinPad.checkPinBlock(key, (byte) index);
    } catch (RemoteException e) {
      e.printStackTrace();
    }
    return false;
  }

  @Override
  public boolean loadWorkKeyTekChecked(int keyIndex, int workKeyId, byte[] key, byte[] checkValue) {

    return loadWorkKeyCore(2, keyIndex, workKeyId, key, checkValue);
  }

  @Override
  public boolean loadWorkKeyTek(int keyIndex, int workKeyId, byte[] key) {
    return loadWorkKeyCore(2, keyIndex, workKeyId, key, null);
  }

  /**
   * 重置密码键盘
   */
  public void reset() {
    try {
      // reset calls pinPad.cancel, while clearKeys calls pinPad.reset.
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
  public boolean loadTekTmkKeyChecked(int keyIndex, int workKeyId, byte[] key, byte[] checkValue) {

    Objects.requireNonNull(key);
    if (checkValue != null && checkValue.length != 4) {
      throw new RuntimeException("Checkvalue should be null or has 4 bytes");
    }
    if (keyIndex < 0 || workKeyId < 0) {
      throw new RuntimeException("tekId and tmkId should be > 0");
    }
    try {
      // The first argument is always 0 here; the ids are narrowed to bytes after the checks above.
      return pinPad.verifyMacData((byte) 0, (byte) keyIndex, (byte) workKeyId, key, checkValue);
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
      // No argument checks; tekId is narrowed to a byte, and the flag and data are passed through
      // as given.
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
      return pinPad.encryptData(encryptFlag, (byte) tekId, plainText);
    } catch (RemoteException e) {
      e.printStackTrace();
    }
    return null;
  }

  @Override
  public boolean loadPinKeyChecked(int tekId, int pinKeyId, byte[] key, byte[] checkValue) {
    // Key type 0 via loadKeyWithKcv; tekId and pinKeyId become its tmkId and workKeyId.
    return loadKeyWithKcv(0, tekId, pinKeyId, key, checkValue);
  }

  /**
   * 存储Tdk密钥
   */
  public boolean loadTdkKey(int tekId, int tdkKeyId, byte[] key) {

    // Key type 6, the same type loadDkKey and loadTdkKeyChecked send.
    return loadKeyByType(6, tekId, tdkKeyId, key);
  }

  /**
   * 存储PIN密钥
   *
   * @return 是否存储成功
   */
  @Override
  public boolean loadPinKey(int tekId, int pinKeyId, byte[] pinKey) {
    // Key type 1 via loadKeyByType.
    return loadKeyByType(1, tekId, pinKeyId, pinKey);
  }


  /**
   * 存储TDK密钥(带校验值)
   */
  public boolean loadTdkKeyChecked(int tekId, int tdkKeyId, byte[] key, byte[] checkValue) {
    return loadKeyWithKcv(6, tekId, tdkKeyId, key, checkValue);
  }

  /**
   * 存储数据密钥
   *
   * @return 是否存储成功
   */
  @Override
  public boolean loadDataKey(int tekId, int tdkKeyId, byte[] key) {
    // Key type 2 via loadKeyByType.
    return loadKeyByType(2, tekId, tdkKeyId, key);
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
  public boolean loadMacKeyChecked(int keyIndex, int workKeyId, byte[] key, byte[] checkValue) {
    return loadKeyWithKcv(2, keyIndex, workKeyId, key, checkValue);
  }

  @Override
  public boolean loadTekKey(int index, byte[] key) {

    // Same as loadTekKeyChecked with no check value.
    return loadTekKeyChecked(index, key, null);
  }

  @Override
  public boolean loadTmkKeyChecked(int keyIndex, int workKeyId, byte[] key, byte[] checkValue) {

    return loadWorkKeyCore(3, keyIndex, workKeyId, key, checkValue);
  }

  /**
   * 自定义装载秘钥
   */
  @Override
  public boolean loadKeyByType(int keyType, int keyIndex, int workKeyId, byte[] key) {
    Objects.requireNonNull(key);

    // keyType is not checked; only negative ids throw.
    if (workKeyId < 0 || keyIndex < 0) {
      throw new RuntimeException("workKeyId and tmkId should be > 0");
    }
    try {
      return pinPad.verifyKcv((byte) keyType, key, (byte) keyIndex, (byte) workKeyId);
    } catch (RemoteException e) {
      e.printStackTrace();
    }
    return false;
  }

  @Override
  public boolean loadDataKeyChecked(int keyIndex, int workKeyId, byte[] key, byte[] checkValue) {
    return loadKeyWithKcv(1, keyIndex, workKeyId, key, checkValue);
  }

  @Override
  public boolean loadWorkKeyChecked(int keyIndex, int workKeyId, byte[] key, byte[] checkValue) {
    return loadWorkKeyCore(1, keyIndex, workKeyId, key, checkValue);
  }

  /**
   * 获取SN序列号
   *
   * @return SN
   */
  @Override
  public byte[] getSerialNumber() {
    try {
      // Returns the device's bytes as given, or null when the remote call fails.
      return pinPad.readPinPadInfo();
    } catch (RemoteException e) {
      e.printStackTrace();
    }
    return null;
  }
}
