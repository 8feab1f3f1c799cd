package com.tormerix.services;

import annotation.NonNull2;
import com.tormerix.base.application.BaseBinder;
import com.pos.sdk.security.PosSecurityManager;
import app.pos.device.HexUtil;
import app.pos.device.PosConfig;
import app.pos.device.PosSecurityFacade;
import log.Logger;
import app.payment.LogUtil;
import app.pboc.HexDumpLogger;
import app.pboc.HexLogger;
import app.trace.TaggedLog;

public class PinpadBinder extends BaseBinder {

  private PosSecurityFacade spdev = new PosSecurityFacade();
  private PosSecurityManager mPosSecManager = PosSecurityManager.getDefault();

  /**
   * 增加主密钥
   *
   * @param area 密钥存储区域
   * @param tmkid 主密钥索引
   * @param key 主密钥密文
   */
  @android.webkit.JavascriptInterface
  public boolean loadMainKeyWithKcvByArea(int area, int tmkid, @NonNull2 String key, String kcv) throws Exception {
    Logger.debug(getClass(), "loadMainKeyWithKcvByArea");
    validateNull(key, "key");
    validateMinNumber(area,"area",1);
    validateMaxNumber(area,"area",60);
    validateMinNumber(tmkid,"tmkid",1);
    validateMaxNumber(tmkid,"tmkid",1000);

    //校验tlk
    LoadTlkOfArea(area);
    byte[] mk = new byte[LengthCalculator.lengthModulo(key, 2, key.length() / 2)];
    byte[] kcvBytes = null;
    if (kcv != null) {
      kcvBytes = HexUtil.hexToBytes(kcv, kcv.length());
      byte[] bufchk1 = new byte[kcvBytes.length + 1];
      bufchk1[0] = (byte) kcvBytes.length;
      System.arraycopy(kcvBytes, 0, bufchk1, 1, kcvBytes.length);
    }
    mk = HexUtil.hexToBytes(key, key.length());
    Logger.debug(IndexLogger.logInt("AIDL master key index is:", tmkid, IndexLogger.logInt("AIDL主密钥索引为:", tmkid, getClass(), this), this),("AIDL主密钥长度为:"+key.length()));
    Logger.debug(getClass(),("AIDL master key length is:"+key.length()));
    Logger.debug(getClass(),("AIDL主密钥byte长度为:"+mk.length));
    Logger.debug(getClass(),("AIDL master key byte length is:"+mk.length));
    TaggedLog.logWithTag("AIDL master key KCV is:", kcv,ClassStringLogger.logConcat("AIDL主密钥kcv为:", kcv, getClass(), this));
    if (kcvBytes != null) {
      HexDumpLogger.dump(kcvBytes,0,kcvBytes.length,new StringBuilder("AIDL主密钥kcv byte为:"),getClass());
      HexDumpLogger.dump(kcvBytes,0,kcvBytes.length,new StringBuilder("AIDL main key KCV byte is:"),getClass());
    }

    if (kcvBytes != null) {
      Logger.debug(getClass(), "kcv不为null");
      Logger.debug(getClass(), "KCV not null");
      if(LoadKey(2, 61, 2, 62, mk.length, mk, 1, kcvBytes)){
        setAreaIndex(area, tmkid, 2);
        return KeyTools.SaveKey(getKeyIndex(area, 2, tmkid), 2, "havetlk&" + key + "&" + kcv);
      }else {
        return false;
      }
    } else {
      Logger.debug(getClass(), "kcv为null");
      Logger.debug(getClass(), "KCV is null");
      if(LoadKey(2, 61, 2, 62, mk.length, mk, 0, new byte[5])){
        setAreaIndex(area, tmkid, 2);
        return KeyTools.SaveKey(getKeyIndex(area, 2, tmkid), 2, "havetlk&" + key);
      }else {
        return false;
      }
    }
  }

  @android.webkit.JavascriptInterface
  public boolean loadMainKeyWithKcvSM4ByArea(int area, int tmkid, @NonNull2 String key, String kcv) throws Exception {
    Logger.debug(getClass(), "loadMainKeyWithKcvByArea");
    validateNull(key, "key");
    validateMinNumber(area,"area",1);
    validateMaxNumber(area,"area",60);
    validateMinNumber(tmkid,"tmkid",1);
    validateMaxNumber(tmkid,"tmkid",1000);
    validateEqual(key.length(),"key.length()",32);//sm4 密钥为16个字节
    //校验tlk
    LoadTlkSM4OfArea(area);
    byte[] mk = new byte[LengthCalculator.lengthModulo(key, 2, key.length() / 2)];
    byte[] kcvBytes = null;
    if (kcv != null) {
      kcvBytes = HexUtil.hexToBytes(kcv, kcv.length());
      byte[] bufchk1 = new byte[kcvBytes.length + 1];
      bufchk1[0] = (byte) kcvBytes.length;
      System.arraycopy(kcvBytes, 0, bufchk1, 1, kcvBytes.length);
    }
    mk = HexUtil.hexToBytes(key, key.length());
    Logger.debug(IndexLogger.logInt("AIDL master key index is:", tmkid, IndexLogger.logInt("AIDL主密钥索引为:", tmkid, getClass(), this), this),("AIDL主密钥长度为:"+key.length()));
    Logger.debug(getClass(),("AIDL master key length is:"+key.length()));
    Logger.debug(getClass(),("AIDL主密钥byte长度为:"+mk.length));
    Logger.debug(getClass(),("AIDL master key byte length is:"+mk.length));
    TaggedLog.logWithTag("AIDL master key KCV is:", kcv,ClassStringLogger.logConcat("AIDL主密钥kcv为:", kcv, getClass(), this));
    if (kcvBytes != null) {
      HexDumpLogger.dump(kcvBytes,0,kcvBytes.length,new StringBuilder("AIDL主密钥kcv byte为:"),getClass());
      HexDumpLogger.dump(kcvBytes,0,kcvBytes.length,new StringBuilder("AIDL master key KCV byte is:"),getClass());
    }

    if (kcvBytes != null) {
      Logger.debug(getClass(), "kcv不为null");
      Logger.debug(getClass(), "KCV not null");
      if(LoadKeySM4(2, 61, 2, 62, mk.length, mk, 1, kcvBytes)){
        return KeyTools.SaveKey(getKeyIndex(area, 2, tmkid), 2, "havetlk&" + key + "&" + kcv);
      }else{
        return false;
      }
    } else {
      Logger.debug(getClass(), "kcv为null");
      Logger.debug(getClass(), "kcv is null");
      if(LoadKeySM4(2, 61, 2, 62, mk.length, mk, 0, new byte[5])){
        return KeyTools.SaveKey(getKeyIndex(area, 2, tmkid), 2, "havetlk&" + key);

      }else{
        return false;
      }
    }

  }


  /**
   * 增加PIN工作密钥
   *
   * @param key 工作密钥
   */
  @android.webkit.JavascriptInterface
  public boolean loadPinKey(@NonNull2 String key, String kcv) throws Exception {
    Logger.debug(getClass(), "loadPinKey");
    validateW9110();
    if (key == null) {
      throw new Exception("KeyValue cannot be null");
    }
    if (key.length() % 2 > 0) {
      throw new Exception("The length of keyValue cannot be divisible by 2");
    }
    byte[] workKey;
    if (kcv != null) {
      workKey = HexUtil.hexToBytes(key, key.length());
      byte[] checkValue = HexUtil.hexToBytes(kcv, kcv.length());
      return loadPinKeyBytes(workKey, checkValue);
    } else {
      workKey = HexUtil.hexToBytes(key, key.length());
      return loadPinKeyBytes(workKey, null);
    }
  }

  @android.webkit.JavascriptInterface
  public boolean loadPinKeyByArea(int area, int tmkIdx, @NonNull2 String keyValue, String kcv) throws Exception {
    Logger.debug(getClass(), "loadPinKeyByArea");
    validateNull(keyValue, "keyValue");
    if (keyValue.length() % 2 > 0) {
      throw new Exception("The length of keyValue cannot be divisible by 2");
    }
    validateMinNumber(area, "area", 1);
    validateMaxNumber(area, "area", 60);
    validateMinNumber(tmkIdx, "mkid", 1);
    validateMaxNumber(tmkIdx, "mkid", 1000);
    if(LoadTmkOfArea(area,tmkIdx)){
      byte[] pek;
      byte[] bufchk2;
      if (kcv != null) {
        pek = HexUtil.hexToBytes(keyValue, keyValue.length());
        bufchk2 = HexUtil.hexToBytes(kcv, kcv.length());
        if(LoadKey(2, 62, 3, 63, pek.length, pek, 1, bufchk2)){
          if (LoadKey(2, 62, 5, 58, pek.length, pek, 1, bufchk2)){
            setAreaIndex(area,tmkIdx,3);
            addKeyOwner(area, tmkIdx, 3, PosConfig.getInstance().cachedPinType);
            return KeyTools.SaveKey(getKeyIndex(area,3,tmkIdx), 3, keyValue);
          }else{
            return false;
          }
        }else{
          return false;
        }
      } else {
        pek = HexUtil.hexToBytes(keyValue, keyValue.length());
        if(LoadKey(2, 62, 3, 63, pek.length, pek, 0, new byte[5])){
          if (LoadKey(2, 62, 5, 58, pek.length, pek, 0, new byte[5])){
            setAreaIndex(area,tmkIdx,3);
            addKeyOwner(area, tmkIdx, 3, PosConfig.getInstance().cachedPinType);
            return KeyTools.SaveKey(getKeyIndex(area,3,tmkIdx), 3, keyValue);
          }else{
            return false;
          }
        }else{
          return false;
        }
      }

    }else{
      return false;
    }
  }

  @android.webkit.JavascriptInterface
  public boolean loadPinKeySM4ByArea(int area, int tmkIdx, @NonNull2 String keyValue, String kcv) throws Exception {
    Logger.debug(getClass(), "loadPinKeyByArea");
    validateNull(keyValue, "keyValue");
    if (keyValue.length() % 2 > 0) {
      throw new Exception("The length of keyValue cannot be divisible by 2");
    }
    validateMinNumber(area, "area", 1);
    validateMaxNumber(area, "area", 60);
    validateMinNumber(tmkIdx, "mkid", 1);
    validateMaxNumber(tmkIdx, "mkid", 1000);
    if(LoadTmkSM4OfArea(area,tmkIdx)) {
      byte[] pek;
      byte[] bufchk2;
      if (kcv != null) {
        pek = HexUtil.hexToBytes(keyValue, keyValue.length());
        bufchk2 = HexUtil.hexToBytes(kcv, kcv.length());
        if (LoadKeySM4(2, 62, 3, 63, pek.length, pek, 1, bufchk2)){
          if (LoadKeySM4(2, 62, 5, 58, pek.length, pek, 1, bufchk2)){
            addKeyOwner(area,tmkIdx,3,PosConfig.getInstance().cachedPinType);
            return KeyTools.SaveKey(getKeyIndex(area,3,tmkIdx), 3, keyValue);
          }else{
            return false;
          }
        }else{
          return false;
        }
      } else {
        pek = HexUtil.hexToBytes(keyValue, keyValue.length());
        if (LoadKeySM4(2, 62, 3, 63, pek.length, pek, 0, new byte[5])){
          if (LoadKeySM4(2, 62, 5, 58, pek.length, pek, 0, new byte[5])){
            addKeyOwner(area,tmkIdx,3,PosConfig.getInstance().cachedPinType);
            return KeyTools.SaveKey(getKeyIndex(area,3,tmkIdx), 3, keyValue);
          }else{
            return false;
          }
        }else{
          return false;
        }
      }
    }else{
      return false;
    }
  }
  /**
   * @param keyValue 工作密钥
   */
  @android.webkit.JavascriptInterface
  public boolean loadPinKeyBytes(@NonNull2 byte[] keyValue, byte[] kcvValue) throws Exception {
    Logger.debug(getClass(), "loadPinKeyBytes");
    validateW9110();
    if (keyValue == null) {
      throw new Exception("KeyValue should not be null");
    }
    byte[] KCV = new byte[5];
    int iRet;
    if (kcvValue != null){
      KCV[0] = 0x04;
      System.arraycopy(kcvValue, 0, KCV,1, 4);
      Logger.debug(getClass(), "loadWorkKey[bufIn] length:" + keyValue.length);
      HexLogger.log(KCV,5,new StringBuilder("loadWorkKey[bufchk]:"), getClass());
      iRet = spdev.writeTpkWithKcvSlot(1, keyValue, keyValue.length, KCV);
    } else {
      Logger.debug(getClass(), "loadWorkKey[bufIn] length:" + keyValue.length);
      iRet = spdev.writeTpkWithKcvSlot(1, keyValue, keyValue.length,null);
    }
    LogUtil.log("loadPinKey[iRet]:", iRet, getClass());
    return iRet == 0;
  }

  @android.webkit.JavascriptInterface
  public boolean loadTDKey(@NonNull2 String keyValue, String kcv) throws Exception {
    Logger.debug(getClass(), "loadEncKey");
    validateW9110();
    if (keyValue == null) {
      throw new Exception("KeyValue cannot be null");
    }
    if (keyValue.length() % 2 > 0) {
      throw new Exception("The length of keyValue cannot be divisible by 2");
    }
    byte[] workKey;
    if (kcv != null) {
      workKey = HexUtil.hexToBytes(keyValue, keyValue.length());
      byte[] checkValue = HexUtil.hexToBytes(kcv, kcv.length());
      return loadTDKeyBytes(workKey, checkValue);
    } else {
      workKey = HexUtil.hexToBytes(keyValue, keyValue.length());
      return loadTDKeyBytes(workKey, null);
    }
  }

  @android.webkit.JavascriptInterface
  public boolean loadTDKeyByArea(int area, int tmkIdx, @NonNull2 String keyValue, String kcv) throws Exception {
    Logger.debug(getClass(), "loadTDKeyByArea");
    validateNull(keyValue, "keyValue");
    if (keyValue.length() % 2 > 0) {
      throw new Exception("The length of keyValue cannot be divisible by 2");
    }
    validateMinNumber(area, "area", 1);
    validateMaxNumber(area, "area", 60);
    validateMinNumber(tmkIdx, "mkid", 1);
    validateMaxNumber(tmkIdx, "mkid", 1000);
    if(LoadTmkOfArea(area,tmkIdx)) {
      byte[] tak;
      byte[] bufchk2;
      if (kcv != null) {
        tak = HexUtil.hexToBytes(keyValue, keyValue.length());
        bufchk2 = HexUtil.hexToBytes(kcv, kcv.length());
        if (LoadKey(2, 62, 6, 59, tak.length, tak, 1, bufchk2)){
          if(LoadKey(2, 62, 5, 56, tak.length, tak, 1, bufchk2)){
            setAreaIndex(area, tmkIdx, 6);
            addKeyOwner(area, tmkIdx, 6, PosConfig.getInstance().cachedPinType);
            return KeyTools.SaveKey(getKeyIndex(area,6,tmkIdx), 6, keyValue);
          }else {
            return false;
          }
        }else{
          return false;
        }
      } else {
        tak = HexUtil.hexToBytes(keyValue, keyValue.length());

        if (LoadKey(2, 62, 6, 59, tak.length, tak, 0, new byte[5])){
          if(LoadKey(2, 62, 5, 56, tak.length, tak, 0, new byte[5])){
            setAreaIndex(area, tmkIdx, 6);
            addKeyOwner(area, tmkIdx, 6, PosConfig.getInstance().cachedPinType);
            return KeyTools.SaveKey(getKeyIndex(area,6,tmkIdx), 6, keyValue);
          }else{
            return false;
          }
        }else{
          return false;
        }
      }
    }else{
      return false;
    }
  }

  @android.webkit.JavascriptInterface
  public boolean loadTDKeySM4ByArea(int area, int tmkIdx, @NonNull2 String keyValue, String kcv) throws Exception {
    Logger.debug(getClass(), "loadTDKeyByArea");
    validateNull(keyValue, "keyValue");
    if (keyValue.length() % 2 > 0) {
      throw new Exception("The length of keyValue cannot be divisible by 2");
    }
    validateMinNumber(area, "area", 1);
    validateMaxNumber(area, "area", 60);
    validateMinNumber(tmkIdx, "mkid", 1);
    validateMaxNumber(tmkIdx, "mkid", 1000);
    if (LoadTmkSM4OfArea(area,tmkIdx)) {
      byte[] tak;
      byte[] bufchk2;
      if (kcv != null) {
        tak = HexUtil.hexToBytes(keyValue, keyValue.length());
        bufchk2 = HexUtil.hexToBytes(kcv, kcv.length());
        if (LoadKeySM4(2, 62, 6, 59, tak.length, tak, 1, bufchk2)) {
          if(LoadKeySM4(2, 62, 5, 56, tak.length, tak, 1, bufchk2)){
            addKeyOwner(area, tmkIdx, 6, PosConfig.getInstance().cachedPinType);
            return KeyTools.SaveKey(getKeyIndex(area,6,tmkIdx), 6, keyValue);
          }else{
            return false;
          }
        } else {
          return false;
        }
      } else {
        tak = HexUtil.hexToBytes(keyValue, keyValue.length());
        if (LoadKeySM4(2, 62, 6, 59, tak.length, tak, 0, new byte[5])) {
          if(LoadKeySM4(2, 62, 5, 56, tak.length, tak, 0, new byte[5])){
            addKeyOwner(area, tmkIdx, 6, PosConfig.getInstance().cachedPinType);
            return KeyTools.SaveKey(getKeyIndex(area,6,tmkIdx), 6, keyValue);
          }else{
            return false;
          }
        } else {
          return false;
        }
      }
    } else {
      return false;
    }
  }

  /**
   * @param keyValue 工作密钥
   */
  @android.webkit.JavascriptInterface
  public boolean loadTDKeyBytes(@NonNull2 byte[] keyValue, byte[] kcvValue) throws Exception {
    Logger.debug(getClass(), "loadTDKeyBytes");
    validateW9110();
    if (keyValue == null) {
      throw new Exception("KeyValue should not be null");
    }
    byte[] KCV = new byte[5];
    int iRet;
    if (kcvValue != null){
      KCV[0] = 0x04;
      System.arraycopy(kcvValue, 0, KCV,1, 4);
      Logger.debug(getClass(), "loadWorkKey[bufIn] length:" + keyValue.length);
      HexLogger.log(KCV,5,new StringBuilder("loadWorkKey[bufchk]:"), getClass());
      iRet = spdev.writeTrkWithKcvSlot(1, keyValue, keyValue.length, KCV);
    } else {
      Logger.debug(getClass(), "loadWorkKey[bufIn] length:" + keyValue.length);
      iRet = spdev.writeTrkWithKcvSlot(1, keyValue, keyValue.length, null);
    }
    LogUtil.log("loadTDKey[iRet]:", iRet, getClass());
    return iRet == 0;
  }

  @android.webkit.JavascriptInterface
  public boolean loadProtectKey(@NonNull2 String keyValue) throws Exception {
    Logger.debug(getClass(), "loadProtectKey");
    validateW9110();
    if (keyValue == null) {
      throw new Exception("KeyValue should not be null");
    }
    byte[] tlk = new byte[LengthCalculator.lengthModulo(keyValue, 2, keyValue.length() / 2)];
    tlk = HexUtil.hexToBytes(keyValue, keyValue.length());
    int iRet = spdev.writeProtectKey(tlk, tlk.length);
    LogUtil.log("loadProtectKey ", iRet, getClass());
    if (iRet == 0) {
      try {
        mPosSecManager.SysSetWriteKeyResult(0);
      } catch (Exception e) {
      }
      KeyTools.SaveUploadKeyFile(1, 1, 0, 0, keyValue, 1);
      sTlk();
      return true;
    }
    try {
      mPosSecManager.SysSetWriteKeyResult(2);
    } catch (Exception e) {
    }
    return false;
  }

  @android.webkit.JavascriptInterface
  public boolean loadProtectKeyByArea(int area, @NonNull2 String keyValue) throws Exception {
    Logger.debug(getClass(), "loadProtectKeyByArea");
    validateNull(keyValue,"keyValue");
    validateMinNumber(area,"area",1);
    validateMaxNumber(area,"area",60);
    return loadTlk(area,keyValue);
  }

  @android.webkit.JavascriptInterface
  public boolean loadProtectKeySM4ByArea(int area, @NonNull2 String keyValue) throws Exception {
    Logger.debug(getClass(), "loadProtectKeyByArea");
    validateNull(keyValue,"keyValue");
    validateMinNumber(area,"area",1);
    validateMaxNumber(area,"area",60);
    validateEqual(keyValue.length(),"The length of the keyValue ",32);//sm4 密钥为16个字节
    return loadTlkSM4(area,keyValue);
  }

  /**
   * @param keyValue 工作密钥
   */
  @android.webkit.JavascriptInterface
  public boolean loadTDKeyWithoutEncrypt(@NonNull2 byte[] keyValue) throws Exception {
    Logger.debug(getClass(), "loadTDKeyWithoutEncrypt");
    validateW9110();
    if (keyValue == null) {
      throw new Exception("KeyValue should not be null");
    }
    int iRet;
    // Plain key material: only its length is logged
    Logger.debug(getClass(), "loadTDKeyWithoutEncrypt[bufIn] length:" + keyValue.length);
    iRet = spdev.writeTakTypeFive(6, keyValue, keyValue.length);

    LogUtil.log("loadTDKey[iRet]:", iRet, getClass());
    return iRet == 0;
  }

  public boolean loadTDESKeyByAreaWithoutEncrypt(int area, int tmkIdx, @NonNull2 String keyValue) throws Exception {
    Logger.debug(getClass(), "loadTDESKeyByAreaWithoutEncrypt");
    validateNull(keyValue, "key");
    validateMinNumber(area, "area", 1);
    validateMaxNumber(area, "area", 60);
    validateMinNumber(tmkIdx, "tmkid", 1);
    validateMaxNumber(tmkIdx, "tmkid", 1000);
    byte[] myKey = new byte[LengthCalculator.lengthModulo(keyValue, 2, keyValue.length() / 2)];
    myKey = HexUtil.hexToBytes(keyValue, keyValue.length());
    boolean flag;
    try {
      KeyTools.SaveKey(getKeyIndex(area, 5, tmkIdx), 5, keyValue);
      flag = LoadKey(0, 0, 5, 55, myKey.length, myKey, 0, new byte[5]);
    } catch (Exception e) {
      e.printStackTrace();
      flag = false;
    }
    if(flag){
      setAreaIndex(area, tmkIdx, 5);
      return true;
    }else {
      return false;
    }
  }

  public boolean loadRsaPublicKey(final int index, final byte[]key) throws Exception{
    validateMinNumber(index,"rsa index",0);
    validateMaxNumber(index,"rsa index",20);
    boolean res_add = false;
    try {
      res_add = KeyTools.SaveKey(index, 17, key);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return res_add;
  }

  public boolean loadSnKey(@NonNull2 String sn) throws Exception{
    if(sn == null || sn.length() % 16 !=0){
      Logger.error(getClass(), "序列号密钥格式错误！");
      Logger.error(getClass(), "Key format error of serial number!");
      throw new Exception("Key format error of serial number!");
    }
    boolean res_add = false;
    byte[] mk = HexUtil.hexToBytes(sn, sn.length());
    if(LoadKeySM4(0, 0, 6, 64, mk.length,mk,0,new byte[5])){
      Logger.debug(getClass(),"序列号密钥载入成功！");
      Logger.debug(getClass(), "Serial number key loaded successfully!");
      res_add = true;
      try {
        final String DEV_FAC_SDK_VERSION = "2.1.26_20170608";

        validateSdkVersion(DEV_FAC_SDK_VERSION);
        mPosSecManager.PedSetWriteKeyResult(1, 0);
      } catch (Exception e) {

      }
    }else {
      Logger.error(getClass(), "序列号密钥载入失败！");
      Logger.error(getClass(), "Serial number key load failed!");
      return false;
    }
    KeyTools.SaveKey(1,16,sn);
    return res_add;
  }
}
