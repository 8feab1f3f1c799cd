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

  boolean loadWorkKey(int keyIndex, int workKeyId, byte[] key);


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
  byte[] encryptData(int keyIndex, byte[] data, boolean useBlackAlgo);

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
  boolean loadTekKeyChecked(int index, byte[] key, byte[] checkValue);

  byte[] encryptDataWithIv(int keyIndex, byte[] data, boolean useBlackAlgo, byte[] iv);

  byte[] decryptData(int keyIndex, byte[] data, boolean useBlackAlgo);

  byte[] decryptDataWithIv(int keyIndex, byte[] data, boolean useBlackAlgo, byte[] iv);

  boolean loadTmkKey(int keyIndex, int workKeyId, byte[] key);

  boolean loadKeyWithKcv(int keyType, int tmkId, int workKeyId, byte[] key, byte[] checkValue);

  boolean loadMacKey(int keyIndex, int workKeyId, byte[] key);

  /**
   * Several load methods in PinPadServiceClient end here, using mode 1, 2 or 3.
   */
  boolean loadWorkKeyCore(int mode, int keyIndex, int workKeyId, byte[] key, byte[] checkValue);

  boolean loadTekTmkKey(int keyIndex, int workKeyId, byte[] key);

  boolean loadTmk(int index, byte[] key);

  boolean loadWorkKeyTekChecked(int keyIndex, int workKeyId, byte[] key, byte[] checkValue);

  /**
   * Get device serial number.
   *
   * @return serial number
   */
  byte[] getSerialNumber();

  boolean loadWorkKeyTek(int keyIndex, int workKeyId, byte[] key);

  boolean loadPinKeyChecked(int keyIndex, int workKeyId, byte[] key, byte[] checkValue);

  /**
   * 存储Pin密钥
   *
   * @return 是否存储成功
   */
  boolean loadPinKey(int keyIndex, int workKeyId, byte[] key);

  boolean loadDataKey(int keyIndex, int workKeyId, byte[] key);

  boolean loadMacKeyChecked(int keyIndex, int workKeyId, byte[] key, byte[] checkValue);

  boolean loadTekTmkKeyChecked(int keyIndex, int workKeyId, byte[] key, byte[] checkValue);

  boolean loadDataKeyChecked(int keyIndex, int workKeyId, byte[] key, byte[] checkValue);

  boolean loadTekKey(int index, byte[] key);

  boolean loadWorkKeyChecked(int keyIndex, int workKeyId, byte[] key, byte[] checkValue);


  /**
   * The first argument is sent as the key type byte. PinPadServiceClient uses 0 for MAC, 1 for
   * PIN, 2 for data and 6 for TDK keys.
   */
  boolean loadKeyByType(int keyType, int keyIndex, int workKeyId, byte[] key);

  boolean loadTmkKeyChecked(int keyIndex, int workKeyId, byte[] key, byte[] checkValue);
}
