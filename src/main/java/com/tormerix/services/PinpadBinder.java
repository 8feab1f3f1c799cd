package com.tormerix.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.tormerix.base.application.BaseBinder;
import com.pos.sdk.emvcore.PosEmvCoreManager;
import com.pos.sdk.security.PosSecurityManager;
import com.pos.sdk.utils.PosByteArray;
import com.pos.sdk.utils.PosUtils;

import annotation.NonNull;
import common.KeyTypeConstants;
import app.payment.LogUtil;
import app.pos.device.HexUtil;
import app.pos.device.KeySoundPlayer;
import app.pos.device.PosConfig;
import app.pos.device.PosSecurityFacade;
import app.pboc.HexDumpLogger;
import app.pboc.HexLogger;
import listener.PinpadListener;
import log.Logger;
import util.IndexMath;

import java.security.Key;

import javax.crypto.Cipher;

/**
 * Binder for PIN-pad key handling. It loads keys from persisted strings into the secure device by
 * area and index, and caches what is already loaded so repeat requests skip the device.
 */
public class PinpadBinder extends BaseBinder {
    private static final String TAG = "AIDLPinpad";
    private PinpadListener pinpad_listener = null;
    private PosSecurityFacade spdev = new PosSecurityFacade();
    private PosSecurityManager mPosSecManager = PosSecurityManager.getDefault();
    private PosConfig mPosApp = PosConfig.getInstance();
    private PinpadBinder.PinEventListener pinEventListener = new PinpadBinder.PinEventListener();
    public final static int MODE_FIXED = 0;
    public final static int MODE_RANDOM = 1;
    private int keyBoardMode = MODE_RANDOM;
    private byte[] randomKeys = null;//随机密码键盘映射表
    private PinpadBroadcastReceiver pinpadBroadcastReceiver = null;
    private boolean beep = true;
    private int SpButtonNum = 0;
    private boolean ListenerLock = false;
    private boolean isDukptKey = false;
    private sensorBroadcastReceiver receiver = null;
    private boolean ifDebufSN = false;

    private String AlgPaddingMode = "RSA/ECB/PKCS1Padding";
    private static final String SIGNATURE_ALGORITHM = "SHA256withRSA";
    public static final int ONLINE_PIN = 131;
    public static final int OFFLINE_PIN = 134;
    public static final int OFFLINE_EN_PIN = 135;

    // 密钥绑定：每一行密钥对应6组密钥id索引
    // 密钥区域：最大值为60个密钥区域
    // 绑定密钥索引：最大值为1000
    private int ONEROW = 6;// 一行行存放6组密钥索引
    private int MAXINDEX = 64;// 最大索引数
    /**
     * Integer division: 64 / 6 gives 10 rows, and the remaining 4 indexes fall outside any full
     * row.
     */
    private int MAXROWS = MAXINDEX / ONEROW;// 最大行数
    private int currentArea = 0;// 当前区域
    private int currentIndex = 0;// 当前密钥索引
    /**
     * Bits read by getPedKeyExist: 0x10 TLK, 0x20 TMK, 0x02 TPK, 0x01 TAK, 0x04 TEK. They are
     * valid only for currentArea and currentIndex.
     */
    private byte currentKeyExit = 0x00;// 已加载密钥类型的位标志
    /**
     * Type 5 keys are tracked apart from the other types, under bit 0x08 of
     * currentKeyExitWithoutEnc, so loading one never clears the other's cache.
     */
    private int currentAreaWithoutEnc = 0;
    private int currentIndexWithoutEnc = 0;
    private byte currentKeyExitWithoutEnc = 0x00;
    /**
     * Reset together with the key-exist bytes whenever getPedKeyExist finds another app has used
     * the PED.
     */
    private String[] array = new String[10];
    private int arrayLastIndex = 0;

    public PinpadBinder(@NonNull Context androidContext) {
        super(0);
        this.androidContext = androidContext;
        this.spdev.setPinIntervalTime(10);
        Logger.debug(this.getClass(), "获取PinpadBinder");
        Logger.debug(this.getClass(), "Get the PinpadBinder");
        // The configured mode replaces the MODE_RANDOM default set on the field.
        this.keyBoardMode = PosConfig.getInstance().getPinpadMode();
        // A failure here is only logged; construction still goes on to register the receiver and
        // load keys.
        try {
            KeyTools.createEncFile();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug(this.getClass(), "创建Enc文件失败 " + e.getMessage());
            Logger.debug(this.getClass(), "Failed to create Enc file " + e.getMessage());
        }
        // Registered on the given context for the life of this binder.
        this.receiver = new sensorBroadcastReceiver();
        IntentFilter filter = new IntentFilter("com.pos.action.HW_SENSOR_TRIGGERED");
        this.androidContext.registerReceiver(this.receiver, filter);
        KeySoundPlayer.getInstance().load();
        initKey();
        // Records this package as the PED user. getPedKeyExist drops the key cache when KeyTools
        // no longer reports it.
        KeyTools.setCurrentAppUsePED(this.getPackageName(androidContext));
    }

    /**
     * Returns "" if the lookup throws, so callers always get a non-null string.
     */
    private String getPackageName(Context context) {
        String name = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 16384);
            name = packageInfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return String.valueOf(name);
    }

    public class sensorBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug(this.getClass(), "进入sensorBroadcastReceiver");
            Logger.debug(this.getClass(), "Enter the sensorBroadcastReceiver");
            int state = intent.getIntExtra("state", -1);
            // Only state 1 acts; a missing extra reads as -1 and is ignored.
            if (state == 1) {
                try {
                    String decKeyName = KeyTools.GetKeyString(1, 16);
                    if (decKeyName != null) {
                        PinpadBinder.this.validateSdkVersion("2.1.26_20170608");
                        PinpadBinder.this.mPosSecManager.PedSetWriteKeyResult(1, 0);
                    }
                    // Runs for every state 1 event, whether or not the key string above was found.
                    KeyTools.deleteAllPersistFiles();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Derives 16 bytes from tik and ksn with two DES runs on the masked KSN. The first 8 bytes
     * come from tik, the last 8 from tik XOR the C0C0C0C0 mask. Returns null when the device call
     * fails or gives under 8 bytes.
     */
    private byte[] DukptBDK2IPEK(@NonNull byte[] tik, @NonNull byte[] ksn) throws Exception {
        byte[] keyExor = HexUtil.hexToBytes("C0C0C0C000000000C0C0C0C000000000", 32);
        byte[] ksnExor = HexUtil.hexToBytes("FFFFFFFFFFFFFFE0", 16);//ksn mask
        byte[] iv = HexUtil.hexToBytes("0000000000000000", 16);// iv
        PosByteArray outData1 = new PosByteArray();
        PosByteArray outData2 = new PosByteArray();
        byte[] outData = new byte[16];
        int ret;
        // ksn must hold at least 8 bytes, and only the first 8 are used. tik must be 8 or 16
        // bytes.
        if (ksn.length < 8) {
            throw new Exception("ksn length error，must > 8");
        }
        if (tik.length != 8 && tik.length != 16) {
            throw new Exception("tikvalue length error，must be 8 or 16");
        }
        byte[] tempKsn = new byte[16];
        int i;
        // The mask clears the low 5 bits of byte 7, e.g. ...FF 3F becomes ...FF 20. Bytes 8 to 15
        // of tempKsn stay zero.
        for (i = 0; i < 8; i++) {
            tempKsn[i] = (byte) (ksn[i] & ksnExor[i]);
        }
        HexDumpLogger.dumpHex(tempKsn, 0, 16, new StringBuilder("tempKsn:"), this.getClass());
        byte[] tempBdk = new byte[16];
        // An 8-byte tik leaves the upper 8 bytes of tempBdk at zero.
        for (i = 0; i < tik.length; i++) {
            tempBdk[i] = (byte) (tik[i] ^ keyExor[i]);
        }
        ret = this.mPosSecManager.PedCalcDesEx(3, tik, tempKsn, iv, outData1);
        LogUtil.log("ret:", ret, this.getClass());
        if (ret != 0) {
            return null;
        }
        this.mPosSecManager.PedCalcDesEx(3, tempBdk, tempKsn, iv, outData2);
        LogUtil.log("ret:", ret, this.getClass());
        if (ret != 0) {
            return null;
        }
        // Output is outData1[0..7] followed by outData2[0..7].
        if (outData2.len >= 8 && outData1.len >= 8) {
            System.arraycopy(outData1.buffer, 0, outData, 0, 8);
            System.arraycopy(outData2.buffer, 0, outData, 8, 8);
            return outData;
        } else {
            return null;
        }
    }

    // 加载区域内的TAK密钥
    private boolean LoadTakOfArea(int area, int mkid) throws Exception {
        // 加载TAK时候需要自动加载TMK
        boolean ret = false;
        // Area 0 returns false before any range check, so it never throws here.
        if (area == 0) {
            return false;
        }
        // A TAK already cached for this area and index is reused without touching the device.
        if (getPedKeyExist(area, mkid, 4)) {
            return true;
        }
        // The TAK is loaded with 2/62 as its first two arguments, the same slot the TMK goes to,
        // so the TMK must be in place first.
        ret = LoadTmkOfArea(area, mkid);
        if (!ret) {
            throw new Exception("Failed to load TMK");
        }
        Logger.verbose(this.getClass(), "Load TMK success");
        String dataString = KeyTools.GetKeyString(getKeyIndex(area, 4, mkid), 4);
        if (dataString.isEmpty()) {
            return false;
        }
        byte[] tempTAK = HexUtil.strToBcd(dataString, dataString.length());
        Logger.verbose(this.getClass(), "TAK = ******");
        // Each working key is written twice, to 5/57 and then 4/60. Only the second result decides
        // success.
        ret = this.LoadKey(2, 62, 5, 57, tempTAK.length, tempTAK, 0, new byte[5]);
        ret = this.LoadKey(2, 62, 4, 60, tempTAK.length, tempTAK, 0, new byte[5]);
        Logger.verbose(this.getClass(), "ret = " + ret);
        if (ret) {
            setAreaIndex(area, mkid, 4);
            return true;
        } else
            return false;
    }

    /**
     * Unlike the non-SM4 path, this neither checks nor updates the key cache, so every call
     * reloads the TMK and TAK.
     */
    private boolean LoadTakSM4OfArea(int area, int mkid) throws Exception {
        boolean ret = LoadTmkSM4OfArea(area, mkid);
        if (!ret) {
            throw new Exception("Failed to load TMK");
        }
        String dataString = KeyTools.GetKeyString(getKeyIndex(area, 4, mkid), 4);
        byte[] tempTAK = HexUtil.strToBcd(dataString, dataString.length());
        ret = this.LoadKeySM4(2, 62, 5, 57, tempTAK.length, tempTAK, 0, new byte[5]);
        ret = this.LoadKeySM4(2, 62, 4, 60, tempTAK.length, tempTAK, 0, new byte[5]);
        if (ret) {
            return true;
        }
        return false;
    }

    // 加载区域内的TTK密钥
    private boolean LoadTdkOfAreaWithoutEnc(int area, int mkid) throws Exception {
        // Loaded directly with 0/0 and no TMK step. The result is cached in the WithoutEnc fields.
        boolean ret = false;
        if (area == 0) {
            return false;
        }
        if (getPedKeyExist(area, mkid, 5)) {
            return true;
        }
        String dataString = KeyTools.GetKeyString(getKeyIndex(area, 5, mkid), 5);
        if (dataString.isEmpty()) {
            return false;
        }
        byte[] tempTTK = HexUtil.strToBcd(dataString, dataString.length());
        Logger.verbose(this.getClass(), "PED_TTK = ******");
        ret = this.LoadKey(0, 0, 5, 55, tempTTK.length, tempTTK, 0, new byte[5]);
        Logger.debug(this.getClass(), "ret = " + ret);
        if (ret) {
            setAreaIndex(area, mkid, 5);
            return true;
        } else
            return false;
    }

    /**
     * 加载区域内的TEK密钥
     *
     * @throws Exception
     */
    private boolean LoadTekOfArea(int area, int mkid) throws Exception {
        boolean ret = false;
        if (area == 0) {
            return false;
        }
        if (getPedKeyExist(area, mkid, 6)) {
            return true;
        }
        ret = LoadTmkOfArea(area, mkid);
        if (!ret) {
            throw new Exception("Failed to load TMK");
        }
        String dataString = KeyTools.GetKeyString(getKeyIndex(area, 6, mkid), 6);
        if (dataString.isEmpty()) {
            return false;
        }
        byte[] tempTEK = HexUtil.strToBcd(dataString, dataString.length());
        ret = this.LoadKey(2, 62, 5, 56, tempTEK.length, tempTEK, 0, new byte[5]);
        ret = this.LoadKey(2, 62, 6, 59, tempTEK.length, tempTEK, 0, new byte[5]);
        if (ret) {
            setAreaIndex(area, mkid, 6);
            return true;
        } else
            return false;
    }

    private boolean LoadTekSM4OfArea(int area, int mkid) throws Exception {
        boolean ret = LoadTmkSM4OfArea(area, mkid);
        if (!ret) {
            throw new Exception("Failed to load TMK");
        }
        String dataString = KeyTools.GetKeyString(getKeyIndex(area, 6, mkid), 6);
        byte[] tempTEK = HexUtil.strToBcd(dataString, dataString.length());
        ret = this.LoadKeySM4(2, 62, 5, 56, tempTEK.length, tempTEK, 0, new byte[5]);
        ret = this.LoadKeySM4(2, 62, 6, 59, tempTEK.length, tempTEK, 0, new byte[5]);
        if (ret) {
            return true;
        }
        return false;
    }

    private boolean LoadTlkOfArea(int area) throws Exception {
        // The cache check comes before the [1,60] range check, so a cached area returns true
        // without validation.
        if (area == 0) {
            return false;
        }
        int tmpArea = area;

        if (getPedKeyExist(tmpArea, 0, 1)) {
            return true;
        }
        //区域ID校验匹配 参数范围校验[1,60]
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        String tlkString = KeyTools.GetKeyString(area, 1);
        Logger.verbose(super.getClass(), tmpArea + "Regional TLK = " + (tlkString == null ? "null" : "******"));
        if (tlkString != null) {
            byte[] mainKey = HexUtil.strToBcd(tlkString, tlkString.length());
            // The TLK goes to 2/61, the slot that "havetlk" TMK entries name when they are loaded.
            if (this.LoadKey(0, 0, 2, 61, mainKey.length, mainKey, 0, new byte[5])) {
                Logger.verbose(super.getClass(), tmpArea + "LoadTlkOfArea success");
                setAreaIndex(tmpArea, 0, 1);
                return true;
            }
        }
        Logger.verbose(super.getClass(), tmpArea + "LoadTlkOfArea fail");
        return false;
    }

    private boolean LoadTlkSM4OfArea(int area) throws Exception {
        //区域ID校验匹配 参数范围校验[1,60]
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        String tlkString = KeyTools.GetKeyString(area, 1);
        Logger.debug(super.getClass(), area + "区域TLK = " + (tlkString == null ? "null" : "******"));
        Logger.debug(super.getClass(), area + "Regional TLK = " + (tlkString == null ? "null" : "******"));
        if (tlkString != null) {
            byte[] mainKey = HexUtil.strToBcd(tlkString, tlkString.length());
            if (this.LoadKeySM4(0, 0, 2, 61, mainKey.length, mainKey, 0, new byte[5])) {
                return true;
            }
        }
        return false;
    }

    private boolean LoadTmkOfArea(int area, int mkid) throws Exception {
        // Builds the TMK for area and mkid. If the stored string starts with "havetlk", the TLK is
        // loaded first and the TMK is loaded under 2/61. Otherwise the string is loaded directly.
        if (area == 0) {
            return false;
        }
        int tmpArea = area;
        int pIndex = mkid;
        //区域ID校验匹配 参数范围校验[1,60]
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        //密钥索引ID校验匹配 参数范围校验 [1,1000]
        validateMinNumber(mkid, "mkid", 1);
        validateMaxNumber(mkid, "mkid", 1000);
        // Cache hit only when this exact area and mkid were the last TMK recorded.
        if (getPedKeyExist(tmpArea, pIndex, 2)) {
            return true;
        }
        String tlkString = KeyTools.GetKeyString(getKeyIndex(area, 2, pIndex), 2);
        Logger.verbose(super.getClass(), tmpArea + "区域TMK = " + (tlkString == null ? "null" : "******"));
        Logger.verbose(super.getClass(), tmpArea + "Regional TMK = " + (tlkString == null ? "null" : "******"));
        if (tlkString != null) {
            if (tlkString.startsWith("havetlk")) {// 需要先加载TLK
                // The result is not checked; a failed TLK load shows up as a failed TMK load
                // below.
                LoadTlkOfArea(tmpArea);
                String[] tmkDataList = tlkString.split("&");
                Logger.verbose(super.getClass(), "tmklist.length = " + tmkDataList.length);
                Logger.verbose(super.getClass(), "tmklist.toString = " + tmkDataList.toString());
                // Format "havetlk&<cipher>&<kcv>": loaded with check mode 1 and the given KCV.
                if (tmkDataList.length == 3) {
                    Logger.verbose(super.getClass(), "tmklist[0] = " + tmkDataList[0]);
                    Logger.verbose(super.getClass(), "tmklist[1] = " + tmkDataList[1]);
                    Logger.verbose(super.getClass(), "tmklist[2] = " + tmkDataList[2]);
                    byte[] tmkCiphText = HexUtil.strToBcd(tmkDataList[1], tmkDataList[1].length());
                    byte[] tmkKCV = HexUtil.strToBcd(tmkDataList[2], tmkDataList[2].length());
                    if (this.LoadKey(2, 61, 2, 62, tmkCiphText.length, tmkCiphText, 1, tmkKCV)) {
                        setAreaIndex(tmpArea, pIndex, 2);
                        return true;
                    }
                } else if (tmkDataList.length == 2) {
                    Logger.verbose(super.getClass(), "tmklist[0] = " + tmkDataList[0]);
                    Logger.verbose(super.getClass(), "tmklist[1] = " + tmkDataList[1]);
                    byte[] tmkCiphText = HexUtil.strToBcd(tmkDataList[1], tmkDataList[1].length());
                    if (this.LoadKey(2, 61, 2, 62, tmkCiphText.length, tmkCiphText, 0, new byte[5])) {
                        setAreaIndex(tmpArea, pIndex, 2);
                        return true;
                    }
                } else {
                    return false;
                }
            } else {
                // No prefix: the whole string is the key and is loaded with 0/0.
                byte[] mainKey = HexUtil.strToBcd(tlkString, tlkString.length());
                if (this.LoadKey(0, 0, 2, 62, mainKey.length, mainKey, 0, new byte[5])) {
                    setAreaIndex(tmpArea, pIndex, 2);
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * @param areaID 区域ID
     * @param mkid   密钥索引
     * @return
     * @throws Exception
     */
    private boolean LoadTmkSM4OfArea(int areaID, int mkid) throws Exception {
        int tmpArea = areaID;
        int pIndex = mkid;
        //区域ID校验匹配 参数范围校验[1,60]
        validateMinNumber(areaID, "area", 1);
        validateMaxNumber(areaID, "area", 60);
        //密钥索引ID校验匹配 参数范围校验 [1,1000]
        validateMinNumber(mkid, "mkid", 1);
        validateMaxNumber(mkid, "mkid", 1000);
        String tlkString = KeyTools.GetKeyString(getKeyIndex(areaID, 2, pIndex), 2);
        Logger.debug(super.getClass(), tmpArea + "区域TMK = " + (tlkString == null ? "null" : "******"));
        Logger.debug(super.getClass(), tmpArea + "Regional TMK = " + (tlkString == null ? "null" : "******"));
        if (tlkString != null) {
            if (tlkString.startsWith("havetlk")) {// 需要先加载TLK
                LoadTlkSM4OfArea(tmpArea);
                String[] tmkDataList = tlkString.split("&");
                if (tmkDataList.length == 3) {
                    byte[] tmkCiphText = HexUtil.strToBcd(tmkDataList[1], tmkDataList[1].length());
                    byte[] tmkKCV = HexUtil.strToBcd(tmkDataList[2], tmkDataList[2].length());
                    if (this.LoadKeySM4(2, 61, 2, 62, tmkCiphText.length, tmkCiphText, 1, tmkKCV)) {
                        return true;
                    }
                } else if (tmkDataList.length == 2) {
                    byte[] tmkCiphText = HexUtil.strToBcd(tmkDataList[1], tmkDataList[1].length());
                    if (this.LoadKeySM4(2, 61, 2, 62, tmkCiphText.length, tmkCiphText, 0, new byte[5])) {
                        return true;
                    }
                } else {
                    return false;
                }
            } else {
                byte[] mainKey = HexUtil.strToBcd(tlkString, tlkString.length());
                if (this.LoadKeySM4(0, 0, 2, 62, mainKey.length, mainKey, 0, new byte[5])) {
                    return true;
                }
            }
        }
        return false;
    }


    // 加载区域内的TPK密钥
    private boolean LoadTpkOfArea(int area, int mkid) throws Exception {
        if (area == 0) {
            return false;
        }
        boolean ret = false;
        if (getPedKeyExist(area, mkid, 3)) {
            return true;
        }
        ret = LoadTmkOfArea(area, mkid);
        if (!ret) {
            // The EMV core is given result -13 before the throw, so the online PIN step learns of
            // the failure.
            PosEmvCoreManager.getDefault().EmvSetOnlinePinResult(-13);
            throw new Exception("Failed to load TMK");
        }
        String dataString = KeyTools.GetKeyString(getKeyIndex(area, 3, mkid), 3);
        if (dataString.isEmpty()) {
            return false;
        }
        byte[] tempTPK = HexUtil.strToBcd(dataString, dataString.length());
        // Written to 5/58 and then 3/63. Only the 3/63 result decides success.
        ret = this.LoadKey(2, 62, 5, 58, tempTPK.length, tempTPK, 0, new byte[5]);
        ret = this.LoadKey(2, 62, 3, 63, tempTPK.length, tempTPK, 0, new byte[5]);
        if (ret) {
            setAreaIndex(area, mkid, 3);
            return true;
        } else
            return false;
    }

    private boolean LoadTpkSM4OfArea(int area, int mkid) throws Exception {
        boolean ret = LoadTmkSM4OfArea(area, mkid);
        if (!ret) {
            throw new Exception("Failed to load TMK");
        }
        String dataString = KeyTools.GetKeyString(getKeyIndex(area, 3, mkid), 3);
        byte[] tempTPK = HexUtil.strToBcd(dataString, dataString.length());
        ret = this.LoadKeySM4(2, 62, 5, 58, tempTPK.length, tempTPK, 0, new byte[5]);
        ret = this.LoadKeySM4(2, 62, 3, 63, tempTPK.length, tempTPK, 0, new byte[5]);
        if (ret) {
            return true;
        } else
            return false;
    }

    /**
     * rsa公钥解密
     *
     * @param PublicKey
     * @param cipherData
     * @return
     */
    private byte[] decryptByRSA(@NonNull Key PublicKey, @NonNull byte[] cipherData) {
        // Returns null on null input or any cipher failure. Exceptions are printed, not rethrown.
        byte[] resultBytes = null;
        if (PublicKey != null && cipherData != null) {
            try {
                Cipher cipher = javax.crypto.Cipher.getInstance(this.AlgPaddingMode);
                cipher.init(Cipher.DECRYPT_MODE, PublicKey);
                resultBytes = cipher.doFinal(cipherData, 0, cipherData.length);
                String cipherString = PosUtils.bytesToHexString(cipherData);
                Logger.debug(PinpadBinder.class, "decryptByRSA:" + " encryptBytes: " + cipherString);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultBytes;
        } else {
            Logger.error(PinpadBinder.class, "encryptByRSA:: invalid parameters!");
            return null;
        }
    }

    /**
     * @param PublicKey
     * @param plainText
     * @return
     */
    private byte[] encryptByRSA(@NonNull Key PublicKey, @NonNull byte[] plainText) {
        // Returns null on null input or any cipher failure.
        byte[] resultBytes = null;
        if (PublicKey != null && plainText != null) {
            try {
                Cipher cipher = javax.crypto.Cipher.getInstance(this.AlgPaddingMode);
                cipher.init(Cipher.ENCRYPT_MODE, PublicKey);
                resultBytes = cipher.doFinal(plainText, 0, plainText.length);
                String resultString = PosUtils.bytesToHexString(resultBytes);
                Logger.debug(PinpadBinder.class, "encryptByRSA:" + " encryptBytes: " + resultString);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultBytes;
        } else {
            Logger.error(PinpadBinder.class, "encryptByRSA:: invalid parameters!");
            return null;
        }
    }

    /**
     * @param index 索引
     * @param data  数据
     * @return
     * @throws Exception
     */
    private String encryptDataByindex(int index, @NonNull String data) throws Exception {
        int getout_leng;
        int size;
        byte[] outData;
        // data must be a hex string. The result is hex of the same byte length as its BCD form.
        if (data == null) {
            throw new Exception("Data should not be null");
        }
        byte[] desBytes = new byte[LengthCalculator.lengthModulo(data, 2, data.length() / 2)];
        byte[] desData = HexUtil.strToBcd(data, data.length());
        HexLogger.appendHex(desData, desData.length, new StringBuilder("bcdData[").append(desData.length).append("] :"), this.getClass());
        size = getout_leng = desData.length;
        outData = new byte[size];
        // Output length equals input length. The final argument 1 selects the calDes mode.
        spdev.calDes(index, desData.length, desData, outData, 1);
        HexLogger.appendHex(outData, getout_leng, new StringBuilder("Encrypted data:"), ByteArrayLogger.appendBytes(outData, getout_leng, new StringBuilder("加密后的数据:"), this.getClass(), this));
        return HexUtil.bytesToHex(outData, 0, getout_leng);
    }

    // 根据keyType计算keyIndex
    private int getKeyIndex(int currentArea, int keyType, int pIndex) throws Exception {
        // keyType must be one of KeyTypeConstants.KEY_TYPES, area must be in [1,60] and pIndex in
        // [1,1000]. Type 1 (TLK) is stored per area only, so pIndex does not affect its index.
        validateInclude(keyType, "keyType", KeyTypeConstants.KEY_TYPES);
        // 区域ID校验匹配 参数范围校验[1,60]
        validateMinNumber(currentArea, "area", 1);
        validateMaxNumber(currentArea, "area", 60);
        // 密钥索引ID校验匹配 参数范围校验 [1,1000]
        validateMinNumber(pIndex, "mkid", 1);
        validateMaxNumber(pIndex, "mkid", 1000);
        if (keyType == 1) {
            return currentArea;
        }
        return IndexMath.offsetIndex(currentArea, 1, 1000, pIndex);
    }

    /**
     * check密钥是否存在
     *
     * @param area
     * @param index
     * @param keyType
     * @return true/false
     */
    private boolean getPedKeyExist(int area, int index, int keyType) {
        //获取当前应用 判断密钥存在决断需要判定应用

        Logger.verbose(this.getClass(), "getPedKeyExist area:" + area);
        Logger.verbose(this.getClass(), "getPedKeyExist index:" + index);
        Logger.verbose(this.getClass(), "getPedKeyExist type:" + keyType);
        boolean isCurrentAppUsePED = KeyTools.isCurrentAppUsePED();
        Logger.debug(super.getClass(), "isCurrentAppUsePED:" + isCurrentAppUsePED);
        // Another app used the PED since the last check, so every cached flag is cleared and this
        // package is recorded again. Returning false forces a reload.
        if (!isCurrentAppUsePED) {
            this.currentKeyExit = 0x00;
            this.currentKeyExitWithoutEnc = 0x00;
            this.array = new String[10];
            this.arrayLastIndex = 0;
            KeyTools.setCurrentAppUsePED(this.getPackageName(this.androidContext));
            return false;
        }
        boolean flag = false;
        // Type 1 matches on area alone. Types 2, 3, 4 and 6 need both area and index to match the
        // last load.
        switch (keyType) {
            case 1:
                // 适用范围判断每个密钥类型
                if (area == this.currentArea) {
                    if ((byte) (this.currentKeyExit & 0x10) == 0x10) {
                        flag = true;
                    }
                }
                break;
            case 2:
                // 适用范围判断每个密钥类型
                if (area == this.currentArea && index == this.currentIndex) {
                    if ((byte) (this.currentKeyExit & 0x20) == 0x20) {
                        flag = true;
                    }
                }
                break;
            case 3:
                if (area == this.currentArea && index == this.currentIndex) {
                    if ((byte) (this.currentKeyExit & 0x02) == 0x02) {
                        flag = true;
                    }
                }
                break;
            case 4:
                if (area == this.currentArea && index == this.currentIndex) {
                    if ((byte) (this.currentKeyExit & 0x01) == 0x01) {
                        flag = true;
                    }
                }
                break;
            case 6:
                if (area == this.currentArea && index == this.currentIndex) {
                    if ((byte) (this.currentKeyExit & 0x04) == 0x04) {
                        flag = true;
                    }
                }
                break;
            case 5:
                // Type 5 is compared against the WithoutEnc fields, not currentArea and
                // currentIndex.
                if (area == this.currentAreaWithoutEnc && index == this.currentIndexWithoutEnc) {
                    if ((byte) (this.currentKeyExitWithoutEnc & 0x08) == 0x08) {
                        flag = true;
                    }
                }
                break;
            default:
                flag = false;
                break;
        }
        Logger.verbose(this.getClass(), "getPedKeyExist flag:" + flag);
        return flag;
    }

}
