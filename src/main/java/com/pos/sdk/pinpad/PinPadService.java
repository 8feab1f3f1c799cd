package com.pos.sdk.pinpad;

/**
 * PinPadServiceClient reports a failed remote call as false or null instead of throwing. It throws
 * only for arguments it rejects.
 */
public interface PinPadService {


  /**
   * Query key information.
   *
   * @param length length selector
   * @param type   the key type to check
   * @param index  index of the key
   * @return information of the key
   */
  byte[] queryKeyCheck(KeyLength length, KeyType2 type, int index);

  /**
   * Results arrive only through the callback. In PinPadServiceClient a remote failure here is
   * printed and the callback is not told.
   */
  void startPinRead(PinRequest request, PinPadPinCallback callback);

  boolean loadWorkKey(int mode, int index, byte[] value);


  /**
   * Query key information with a 4 byte length selector.
   *
   * @param type  the key type to check
   * @param index index of the key
   * @return byte array
   */
  byte[] getKeyInfo(KeyType2 type, int index);


  /**
   * 根据输入数据计算MAC.
   *
   * @param data 计算MAC数据
   * @return MAC数据
   */
  byte[] calculateMac(MacRequest data);

  /**
   * With a null IV this behaves as encryptDataWithIv in PinPadServiceClient.
   */
  byte[] encryptData(int ctr, byte[] data, boolean enc);

  /**
   * 带超时的密码输入
   *
   * @param request      密码请求
   * @param callback     回调
   * @param maxWaitingMs 密码输入等待时间
   */
  void startPinReadWithTimeout(PinRequest request, PinPadPinCallback callback, int maxWaitingMs);


  /**
   * PinPadServiceClient accepts a check value that is null or exactly 4 bytes.
   */
  boolean loadTekKeyChecked(int mode, byte[] key, byte[] index);

  byte[] encryptDataWithIv(int ctr, byte[] data, boolean enc, byte[] initVac);

  byte[] decryptData(int ctr, byte[] data, boolean isk);

  byte[] decryptDataWithIv(int ctr, byte[] data, boolean dcr, byte[] initVac);

  boolean loadTmkKey(int type, int index, byte[] key);

  boolean loadKeyWithKcv(int mode, int index, int key, byte[] value, byte[] mac);

  boolean loadMacKey(int ksn, int tmkId, byte[] type);

  /**
   * Several load methods in PinPadServiceClient end here, using mode 1, 2 or 3.
   */
  boolean loadWorkKeyCore(int index, int mode, int mac, byte[] keyOff, byte[] key);

  boolean loadTekTmkKey(int tmkId, int value, byte[] mac);

  boolean loadTmk(int tmkEnc, byte[] tmkId);

  boolean loadWorkKeyTekChecked(int keyWork, int ctr, byte[] data, byte[] wk);

  /**
   * Get device serial number.
   *
   * @return serial number
   */
  byte[] getSerialNumber();

  boolean loadWorkKeyTek(int mod, int data, byte[] wk);

  boolean loadPinKeyChecked(int tekId, int pinKey, byte[] expectedCheckValue, byte[] kcv);

  /**
   * 存储Pin密钥
   *
   * @return 是否存储成功
   */
  boolean loadPinKey(int tekId, int pinKey, byte[] expectedCheckValue);

  boolean loadDataKey(int data, int tekId, byte[] expectedCheckValue);

  boolean loadMacKeyChecked(int kcv, int wpk, byte[] mod, byte[] checkValue);

  boolean loadTekTmkKeyChecked(int keyEnc, int tmkEnc, byte[] keyEncryptedKek, byte[] checkValue);

  boolean loadDataKeyChecked(int random, int checkVa, byte[] ctr, byte[] tmkEnc);

  boolean loadTekKey(int tekId, byte[] dataKey);

  boolean loadWorkKeyChecked(int tekKey, int tekId, byte[] expectedCheckValue, byte[] root);


  /**
   * The first argument is sent as the key type byte. PinPadServiceClient uses 0 for MAC, 1 for
   * PIN, 2 for data and 6 for TDK keys.
   */
  boolean loadKeyByType(int kcv, int wk, int workKeyEncrypted, byte[] checkValue);

  boolean loadTmkKeyChecked(int workKeyEncrypted, int wk, byte[] expectedCheckValue, byte[] kcv);
}
