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

import androidx.annotation.NonNull;
import app.payment.LogUtil;
import app.util.HexUtil;
import app.pos.device.KeySoundPlayer;
import app.pos.device.PosConfig;
import app.pos.device.PosSecurityFacade;
import app.pboc.HexDumpLogger;
import app.pboc.HexLogger;
import listener.PinpadListener;
import logging.Logger;
import util.IndexMath;

import java.security.Key;

import javax.crypto.Cipher;
import android.webkit.JavascriptInterface;
import com.pos.sdk.security.PedKcvInfo;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import org.jetbrains.annotations.NotNull;
import app.pos.device.AsciiHexCodec;
import app.pos.device.DesCodec;
import app.pos.device.Sm4Codec;
import app.trace.TaggedLog;
import barcode.LogHelper;
import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.List;
import device.BlockCipherUtil;
import app.pos.device.DeviceUtil;
import app.pos.device.TlvUtil;
import app.crypto2.StringUtil;
import text.MessageFormatter;
import android.os.RemoteException;
import app.pos.device.FileUtils;
import app.pos.device.HexUtils;
import app.payment.CapabilityConfig;
import java.io.File;
import java.io.IOException;
import java.security.Signature;
import java.util.Arrays;
import app.pboc.PbocFlow;

/**
 * All key-cache and PIN-entry state lives in instance fields, so a second PinpadBinder starts with
 * an empty presence cache and its own listener registration. It does share the PED slots and the
 * KeyTools store with any other instance.
 */
public class PinpadBinder extends BaseBinder {
    private static final String TAG = "AIDLPinpad";
    /**
     * Receives every PIN callback forwarded by PinEventListener. It starts null; a callback that
     * reaches it while it is still null throws inside a try block whose catch drops the exception,
     * so that event is lost.
     */
    private PinpadListener pinpad_listener = null;
    /**
     * Facade used for most key writes, DES, MAC, KCV and random calls. The three mag-track methods
     * create a local PosSecurityFacade of their own instead of using this field.
     */
    private PosSecurityFacade spdev = new PosSecurityFacade();
    /**
     * Direct handle for PIN entry, KCV reads, DUKPT, GM calls and listener registration;
     * getDefault() is called once, when the field is initialised.
     */
    private PosSecurityManager mPosSecManager = PosSecurityManager.getDefault();
    private PosConfig mPosApp = PosConfig.getInstance();
    /**
     * The one listener instance this binder uses. Each PIN-entry method registers it, and
     * onPedPinBlockRet and onError unregister it; onPedVerifyPin leaves the registration
     * unchanged.
     */
    private PinpadBinder.PinEventListener pinEventListener = new PinpadBinder.PinEventListener();
    /**
     * setPinpadLayout and onKeyboardShow compare keyBoardMode with the literal 0, and the 0 value
     * is the one that takes the path building the layout from randomKeys.
     */
    public final static int MODE_FIXED = 0;
    /**
     * Only used as the initial value of keyBoardMode, which the constructor replaces right away
     * with the mode read from PosConfig.
     */
    public final static int MODE_RANDOM = 1;
    /**
     * Overwritten in the constructor from PosConfig.getPinpadMode() and by setPinpadMode, which
     * also persists the new value so the next binder starts with it.
     */
    private int keyBoardMode = MODE_RANDOM;
    /**
     * Filled by onKeyboardShow only when keyBoardMode is 0. setPinpadLayout in that mode reads it,
     * so the keyboard-show event must arrive before the layout is set, or switchFixToRandomBytes
     * receives null and throws.
     */
    private byte[] randomKeys = null;//随机密码键盘映射表
    /**
     * A new receiver is created and registered each time inputOnlinePinByArea takes its system
     * pin-service branch; it is handed pinpad_listener and the Android context.
     */
    private PinpadBroadcastReceiver pinpadBroadcastReceiver = null;
    /**
     * Only forwarded as the "beep" extra of the system pin-service broadcast. The key tones played
     * by PinEventListener through PinBeepStart do not look at it.
     */
    private boolean beep = true;
    /**
     * Length of the last key layout reported by onKeyboardShow; it is 0 until then and reset to 0
     * by inputOnlinePin(String, byte[]). setPinpadLayout uses it to decide whether 96 or 104
     * layout bytes are allowed.
     */
    private int SpButtonNum = 0;
    /**
     * Set by onKeyboardShow so that only the first show event of an entry is handled. Every
     * PIN-entry method clears it before starting, which re-arms the handler.
     */
    private boolean ListenerLock = false;
    /**
     * True only after inputOnlinePinDukpt starts an entry. onPedPinBlockRet then forwards the
     * PED's pin block data unchanged instead of stripping its leading length byte.
     */
    private boolean isDukptKey = false;
    /**
     * Receiver for the hardware sensor broadcast; it is created and registered in the constructor.
     */
    private sensorBroadcastReceiver receiver = null;
    /**
     * No code in this class assigns it, so it stays false and LoadKeySM4 always takes the branch
     * that passes 32 as the fifth writeKey argument.
     */
    private boolean ifDebufSN = false;

    /**
     * Transformation string used by both RSA helpers. setRsaAlgPaddingMode replaces it for every
     * later RSA call on this instance.
     */
    private String AlgPaddingMode = "RSA/ECB/PKCS1Padding";
    private static final String SIGNATURE_ALGORITHM = "SHA256withRSA";
    /**
     * These three values match the event-source numbers that PinEventListener.onError compares
     * against the literals 131, 134 and 135 when picking which EMV result setter to call.
     */
    public static final int ONLINE_PIN = 131;
    public static final int OFFLINE_PIN = 134;
    public static final int OFFLINE_EN_PIN = 135;

    // 密钥绑定：每一行密钥对应6组密钥id索引
    // 密钥区域：最大值为60个密钥区域
    // 绑定密钥索引：最大值为1000
    private int ONEROW = 6;// 一行行存放6组密钥索引
    private int MAXINDEX = 64;// 最大索引数
    /**
     * Integer division: 64 / 6 truncates to 10 rows.
     */
    private int MAXROWS = MAXINDEX / ONEROW;// 最大行数
    /**
     * Area of the cached key set. 0 means nothing is cached, and the DES LoadXxxOfArea helpers
     * that test it return false for area 0 before looking at the cache.
     */
    private int currentArea = 0;// 当前区域
    /**
     * Key index of the cached TMK. It is only meaningful for types 2, 3, 4 and 6; the type 1 check
     * in getPedKeyExist ignores it.
     */
    private int currentIndex = 0;// 当前密钥索引
    /**
     * Bits as getPedKeyExist reads them: 0x10 type 1, 0x20 type 2, 0x02 type 3, 0x01 type 4, 0x04
     * type 6. Example: loading type 1, then 2, then 4 for area 3 and index 12 leaves 0x10, then
     * 0x30, then 0x31.
     */
    private byte currentKeyExit = 0x00;// 已加载密钥类型的位标志
    /**
     * Area, index and flag (0x08) for the type 5 key are kept apart from the fields above. Loading
     * a type 1 or type 2 key therefore never clears them; only setAreaIndex type 5 sets them, and
     * getPedKeyExist's reset clears the flag.
     */
    private int currentAreaWithoutEnc = 0;
    private int currentIndexWithoutEnc = 0;
    private byte currentKeyExitWithoutEnc = 0x00;
    private String[] array = new String[10];
    private int arrayLastIndex = 0;

    /**
     * Order matters: the sensor receiver and key sound are set up before initKey, which reads the
     * persisted area and index and pushes the stored keys back into the PED. The current package
     * is recorded with KeyTools last.
     */
    public PinpadBinder(@NonNull Context androidContext) {
        super(0);
        this.androidContext = androidContext;
        this.spdev.setPinIntervalTime(10);
        Logger.debug(this.getClass(), "获取PinpadBinder");
        Logger.debug(this.getClass(), "Get the PinpadBinder");
        // Restores the keyboard mode that setPinpadMode persisted, overriding the field's initial
        // value.
        this.keyBoardMode = PosConfig.getInstance().getPinpadMode();
        try {
            // A failure here is printed and logged only; construction continues and the key loads
            // below still run.
            KeyTools.createEncFile();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug(this.getClass(), "创建Enc文件失败 " + e.getMessage());
            Logger.debug(this.getClass(), "Failed to create Enc file " + e.getMessage());
        }
        this.receiver = new sensorBroadcastReceiver();
        // The receiver stays registered on the supplied context for the binder's lifetime. A
        // "state" extra of 1 wipes the persisted key files.
        IntentFilter filter = new IntentFilter("com.pos.action.HW_SENSOR_TRIGGERED");
        this.androidContext.registerReceiver(this.receiver, filter);
        // Preloads the tone that PinBeepStart plays on every key press and PIN result.
        KeySoundPlayer.getInstance().load();
        // Runs before setCurrentAppUsePED, so the first getPedKeyExist inside it may find the app
        // flag unset, clear the cache and record the package itself.
        initKey();
        // Records this package so that later getPedKeyExist calls trust the presence cache instead
        // of clearing it.
        KeyTools.setCurrentAppUsePED(this.getPackageName(androidContext));
    }

    /**
     * Looks up the package name through PackageManager. If the lookup throws, the exception is
     * printed and an empty string is returned.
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

    /**
     * On state 1 it reports PedSetWriteKeyResult(1, 0) when a type 16 key is stored, then deletes
     * every persisted key file. Other states, including a missing extra, which reads as -1, do
     * nothing. Any exception, including one from validateSdkVersion, skips the rest of the block
     * silently, so the files are then not deleted either.
     */
    public class sensorBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug(this.getClass(), "进入sensorBroadcastReceiver");
            Logger.debug(this.getClass(), "Enter the sensorBroadcastReceiver");
            int state = intent.getIntExtra("state", -1);
            if (state == 1) {
                try {
                    // A non-null type 16 entry at index 1 is what loadSnKey saves, so the
                    // write-key notification is only sent on a device holding that key.
                    String decKeyName = KeyTools.GetKeyString(1, 16);
                    if (decKeyName != null) {
                        PinpadBinder.this.validateSdkVersion("2.1.26_20170608");
                        PinpadBinder.this.mPosSecManager.PedSetWriteKeyResult(1, 0);
                    }
                    // Inside the same try as the notification, so it runs whether or not a type 16
                    // key exists, but not when validateSdkVersion or the notification throws.
                    KeyTools.deleteAllPersistFiles();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds a 16-byte key from an 8 or 16 byte key and a KSN using two PED DES calls. The left
     * half encrypts the masked KSN under the given key, the right half under that key XORed with
     * the C0C0C0C0 mask. Returns null when either PED call returns non-zero or yields fewer than 8
     * bytes; bad input lengths throw.
     */
    private byte[] DukptBDK2IPEK(@NonNull byte[] tik, @NonNull byte[] ksn) throws Exception {
        byte[] keyExor = HexUtil.hexToBytes("C0C0C0C000000000C0C0C0C000000000", 32);
        byte[] ksnExor = HexUtil.hexToBytes("FFFFFFFFFFFFFFE0", 16);//ksn mask
        byte[] iv = HexUtil.hexToBytes("0000000000000000", 16);// iv
        PosByteArray outData1 = new PosByteArray();
        PosByteArray outData2 = new PosByteArray();
        byte[] outData = new byte[16];
        int ret;
        // Only the first 8 KSN bytes are read below, so shorter arrays are rejected here before
        // any indexing; an 8-byte KSN is accepted.
        if (ksn.length < 8) {
            throw new Exception("ksn length error，must > 8");
        }
        if (tik.length != 8 && tik.length != 16) {
            throw new Exception("tikvalue length error，must be 8 or 16");
        }
        byte[] tempKsn = new byte[16];
        int i;
        // Example: a KSN whose eighth byte is 0x3F becomes 0x20 there, because the mask's last
        // byte 0xE0 clears the low five bits. Bytes 8..15 of tempKsn stay zero and are passed to
        // the PED as well.
        for (i = 0; i < 8; i++) {
            tempKsn[i] = (byte) (ksn[i] & ksnExor[i]);
        }
        HexDumpLogger.dumpHex(tempKsn, 0, 16, new StringBuilder("tempKsn:"), this.getClass());
        byte[] tempBdk = new byte[16];
        // Example: key byte 0x11 XOR 0xC0 gives 0xD1. For an 8-byte key only the first 8 bytes of
        // tempBdk are filled and the rest stay zero, while the left-half call still receives the
        // original 8-byte key.
        for (i = 0; i < tik.length; i++) {
            tempBdk[i] = (byte) (tik[i] ^ keyExor[i]);
        }
        // The left half is computed first; a non-zero return stops before the second PED call.
        ret = this.mPosSecManager.PedCalcDesEx(3, tik, tempKsn, iv, outData1);
        LogUtil.log("ret:", ret, this.getClass());
        if (ret != 0) {
            return null;
        }
        ret = this.mPosSecManager.PedCalcDesEx(3, tempBdk, tempKsn, iv, outData2);
        LogUtil.log("ret:", ret, this.getClass());
        if (ret != 0) {
            return null;
        }
        // Each half contributes its first 8 output bytes, so the result is left[0..7] followed by
        // right[0..7].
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
        // Returns true straight away when the cache holds the type 4 flag for this area and index.
        // Otherwise it loads the TMK (throwing if that fails), reads the stored type 4 hex text
        // and writes it under the slot 62 TMK twice. Area 0 means no area and yields false.
        if (area == 0) {
            return false;
        }
        if (getPedKeyExist(area, mkid, 4)) {
            return true;
        }
        // The TAK ciphertext is decrypted under type 2 index 62, so the TMK for this area and
        // index must be in that slot first. LoadTmkOfArea returns early when its own flag is
        // already set.
        ret = LoadTmkOfArea(area, mkid);
        if (!ret) {
            throw new Exception("Failed to load TMK");
        }
        Logger.verbose(this.getClass(), "Load TMK success");
        String dataString = KeyTools.GetKeyString(getKeyIndex(area, 4, mkid), 4);
        // No stored TAK gives false rather than an exception, even though the TMK has just been
        // loaded.
        if (dataString == null || dataString.isEmpty()) {
            return false;
        }
        byte[] tempTAK = HexUtil.strToBcd(dataString, dataString.length());
        Logger.verbose(this.getClass(), "TAK = ******");
        // The index 57 copy is the key calcMACByArea's mode 3 reaches through mac(macData, 57);
        // the index 60 copy feeds spdev.getMac(60, ...) and the MAC KCV getters. Only the second
        // write's result is kept in ret.
        ret = this.LoadKey(2, 62, 5, 57, tempTAK.length, tempTAK, 0, new byte[5]);
        ret = this.LoadKey(2, 62, 4, 60, tempTAK.length, tempTAK, 0, new byte[5]);
        Logger.verbose(this.getClass(), "ret = " + ret);
        if (ret) {
            // Sets bit 0x01 only if this area and index are the cached ones, which is the case
            // after LoadTmkOfArea succeeded.
            setAreaIndex(area, mkid, 4);
            return true;
        } else
            return false;
    }

    private boolean LoadTakSM4OfArea(int area, int mkid) throws Exception {
        // SM4 path: there is no area-0 check and no presence-cache read or write, so every call
        // rewrites the TMK and both TAK copies through LoadKeySM4.
        boolean ret = LoadTmkSM4OfArea(area, mkid);
        if (!ret) {
            throw new Exception("Failed to load TMK");
        }
        String dataString = KeyTools.GetKeyString(getKeyIndex(area, 4, mkid), 4);
        if (dataString == null || dataString.isEmpty()) {
            return false;
        }
        byte[] tempTAK = HexUtil.strToBcd(dataString, dataString.length());
        // Writes the same slots (57 and 60) as the DES helper; only the second result decides the
        // return value.
        ret = this.LoadKeySM4(2, 62, 5, 57, tempTAK.length, tempTAK, 0, new byte[5]);
        ret = this.LoadKeySM4(2, 62, 4, 60, tempTAK.length, tempTAK, 0, new byte[5]);
        if (ret) {
            return true;
        }
        return false;
    }

    // 加载区域内的TTK密钥
    private boolean LoadTdkOfAreaWithoutEnc(int area, int mkid) throws Exception {
        // Loads the stored type 5 text, written by loadTDESKeyByAreaWithoutEncrypt, in clear
        // (source type 0, index 0) into type 5 index 55, without any TMK. Its cache check and
        // update use the separate WithoutEnc fields.
        boolean ret = false;
        if (area == 0) {
            return false;
        }
        if (getPedKeyExist(area, mkid, 5)) {
            return true;
        }
        String dataString = KeyTools.GetKeyString(getKeyIndex(area, 5, mkid), 5);
        if (dataString == null || dataString.isEmpty()) {
            return false;
        }
        byte[] tempTTK = HexUtil.strToBcd(dataString, dataString.length());
        Logger.verbose(this.getClass(), "PED_TTK = ******");
        // Index 55 is the slot that encryptDataByArea, decryptDataByArea, the CBC methods and the
        // TDES KCV getters use for keyType 6.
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
        // Same pattern as LoadTakOfArea for type 6. It writes the stored key under slot 62 as type
        // 5 index 56 and as type 6 index 59; only the second write decides the result.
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
        if (dataString == null || dataString.isEmpty()) {
            return false;
        }
        byte[] tempTEK = HexUtil.strToBcd(dataString, dataString.length());
        // Index 56 is what encryptDataByArea, decryptDataByArea and encryptMagTrackByArea pass to
        // calDes for this key; index 59 is what the TEK KCV getters read.
        ret = this.LoadKey(2, 62, 5, 56, tempTEK.length, tempTEK, 0, new byte[5]);
        ret = this.LoadKey(2, 62, 6, 59, tempTEK.length, tempTEK, 0, new byte[5]);
        if (ret) {
            setAreaIndex(area, mkid, 6);
            return true;
        } else
            return false;
    }

    private boolean LoadTekSM4OfArea(int area, int mkid) throws Exception {
        // Skips the presence cache and the area-0 check. It has no null check on the stored text,
        // so a missing TEK makes dataString.length() throw NullPointerException.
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
        // Area 0 means no area; callers such as initKey only reach here with a non-zero area.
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
        // Type 1 keys are stored per area only, so the key index plays no part here; a null string
        // means this area has no TLK and leads to false.
        String tlkString = KeyTools.GetKeyString(area, 1);
        Logger.verbose(super.getClass(), tmpArea + "Regional TLK = " + (tlkString == null ? "null" : "******"));
        if (tlkString != null) {
            byte[] mainKey = HexUtil.strToBcd(tlkString, tlkString.length());
            // Source type 0 and index 0 write the bytes in clear into type 2 index 61, the slot
            // LoadTmkOfArea and loadMainKeyWithKcvByArea decrypt TMK ciphertext under.
            if (this.LoadKey(0, 0, 2, 61, mainKey.length, mainKey, 0, new byte[5])) {
                Logger.verbose(super.getClass(), tmpArea + "LoadTlkOfArea success");
                // setAreaIndex type 1 resets the flags to the TLK bit only, so a cached TMK or
                // work key of the previous TLK is reloaded on its next use.
                setAreaIndex(tmpArea, 0, 1);
                return true;
            }
        }
        Logger.verbose(super.getClass(), tmpArea + "LoadTlkOfArea fail");
        return false;
    }

    /**
     * SM4 counterpart: no area-0 check, no cache read or update, and a range check on every call
     * before the clear write to index 61.
     */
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

    /**
     * The stored type 2 text takes one of three forms: plain hex (from loadMainKeyByArea),
     * "havetlk&<cipher>" or "havetlk&<cipher>&<kcv>" (from loadMainKeyWithKcvByArea). Plain hex is
     * written in clear to type 2 index 62. The havetlk forms are decrypted under the TLK in index
     * 61, with a KCV check (mode 1) when the third part exists.
     */
    private boolean LoadTmkOfArea(int area, int mkid) throws Exception {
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
        // The cache check runs after the range checks, so out-of-range values throw even when a
        // key is cached.
        if (getPedKeyExist(tmpArea, pIndex, 2)) {
            return true;
        }
        // For type 2 the index comes from getKeyIndex(area, 2, mkid), so each area and index pair
        // has its own stored TMK.
        String tlkString = KeyTools.GetKeyString(getKeyIndex(area, 2, pIndex), 2);
        Logger.verbose(super.getClass(), tmpArea + "区域TMK = " + (tlkString == null ? "null" : "******"));
        Logger.verbose(super.getClass(), tmpArea + "Regional TMK = " + (tlkString == null ? "null" : "******"));
        if (tlkString != null) {
            // The TLK load result is ignored here; if index 61 holds no usable key, the LoadKey
            // below fails instead and false is returned.
            if (tlkString.startsWith("havetlk")) {// 需要先加载TLK
                LoadTlkOfArea(tmpArea);
                // Example: "havetlk&AABB&CCDD" splits into three parts, "havetlk&AABB" into two.
                // Any other count returns false without touching the PED.
                String[] tmkDataList = tlkString.split("&");
                Logger.verbose(super.getClass(), "tmklist.length = " + tmkDataList.length);
                Logger.verbose(super.getClass(), "tmklist.toString = " + tmkDataList.toString());
                if (tmkDataList.length == 3) {
                    Logger.verbose(super.getClass(), "tmklist[0] = " + tmkDataList[0]);
                    Logger.verbose(super.getClass(), "tmklist[1] = " + tmkDataList[1]);
                    Logger.verbose(super.getClass(), "tmklist[2] = " + tmkDataList[2]);
                    byte[] tmkCiphText = HexUtil.strToBcd(tmkDataList[1], tmkDataList[1].length());
                    // LoadKey puts the length byte in front of the check value itself, so the raw
                    // KCV bytes are passed here.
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
                    // Reached for stored text with one part or more than three; a key whose
                    // ciphertext or KCV contains '&' would also land here.
                    return false;
                }
            } else {
                // Text without the havetlk prefix is taken as the clear TMK and written with
                // source type 0.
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
        // SM4 counterpart that neither consults the presence cache nor calls setAreaIndex. It
        // accepts the same three stored forms and writes through LoadKeySM4.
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
                // The TLK is reloaded on every call, and its result is ignored as in the DES
                // version.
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
        // Area 0 yields false; when the TPK is already cached for this area and index, nothing is
        // written.
        if (area == 0) {
            return false;
        }
        boolean ret = false;
        if (getPedKeyExist(area, mkid, 3)) {
            return true;
        }
        ret = LoadTmkOfArea(area, mkid);
        if (!ret) {
            // Besides throwing, it sets the EMV online PIN result to -13, so a PIN flow waiting on
            // the core sees the failure as well.
            PosEmvCoreManager.getDefault().EmvSetOnlinePinResult(-13);
            throw new Exception("Failed to load TMK");
        }
        String dataString = KeyTools.GetKeyString(getKeyIndex(area, 3, mkid), 3);
        if (dataString == null || dataString.isEmpty()) {
            return false;
        }
        byte[] tempTPK = HexUtil.strToBcd(dataString, dataString.length());
        // Writes type 5 index 58 and type 3 index 63. Index 63 is what inputOnlinePinByArea passes
        // to PedGetPinBlock and what the PIN KCV getters read; index 58 is what the keyType 1
        // encrypt paths use.
        ret = this.LoadKey(2, 62, 5, 58, tempTPK.length, tempTPK, 0, new byte[5]);
        ret = this.LoadKey(2, 62, 3, 63, tempTPK.length, tempTPK, 0, new byte[5]);
        if (ret) {
            setAreaIndex(area, mkid, 3);
            return true;
        } else
            return false;
    }

    private boolean LoadTpkSM4OfArea(int area, int mkid) throws Exception {
        // No null check on the stored TPK, so a missing one throws NullPointerException at
        // dataString.length(); the presence cache is not used.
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
        // Despite the parameter name any Key is accepted; decryptByRsaPri passes the private key.
        // Cipher errors are printed and give null, the same result as a null argument, so callers
        // cannot tell the cases apart.
        byte[] resultBytes = null;
        if (PublicKey != null && cipherData != null) {
            try {
                // The transformation comes from AlgPaddingMode, which setRsaAlgPaddingMode may
                // have replaced.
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
        // Same shape as decryptByRSA in encrypt mode. encrypByRsaPri and encrypByRsaPub pass the
        // type 18 or type 17 key.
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
        // Hex text in, hex text out. The data is turned into bytes with strToBcd and encrypted by
        // calDes mode 1 at the caller's key index, and the output buffer, the same length as the
        // input bytes, is returned as hex. calDes's return value is not checked. Example: 16 hex
        // characters give 8 bytes and 16 output characters.
        int getout_leng;
        int size;
        byte[] outData;
        if (data == null) {
            throw new Exception("Data should not be null");
        }
        byte[] desBytes = new byte[LengthCalculator.lengthModulo(data, 2, data.length() / 2)];
        byte[] desData = HexUtil.strToBcd(data, data.length());
        HexLogger.appendHex(desData, desData.length, new StringBuilder("bcdData[").append(desData.length).append("] :"), this.getClass());
        size = getout_leng = desData.length;
        outData = new byte[size];
        // Mode 1 is used here and in every encrypt path of this class; 0 is used for decryption.
        spdev.calDes(index, desData.length, desData, outData, 1);
        HexLogger.appendHex(outData, getout_leng, new StringBuilder("Encrypted data:"), ByteArrayLogger.appendBytes(outData, getout_leng, new StringBuilder("加密后的数据:"), this.getClass(), this));
        return HexUtil.bytesToHex(outData, 0, getout_leng);
    }

    // 根据keyType计算keyIndex
    private int getKeyIndex(int currentArea, int keyType, int pIndex) throws Exception {
        // keyType must be one of HexUtils.KEY_TYPES, area must be in [1,60] and pIndex in
        // [1,1000]. Type 1 (TLK) is stored per area only, so pIndex does not affect its index.
        validateInclude(keyType, "keyType", HexUtils.KEY_TYPES);
        // 区域ID校验匹配 参数范围校验[1,60]
        validateMinNumber(currentArea, "area", 1);
        validateMaxNumber(currentArea, "area", 60);
        // 密钥索引ID校验匹配 参数范围校验 [1,1000]
        validateMinNumber(pIndex, "mkid", 1);
        validateMaxNumber(pIndex, "mkid", 1000);
        if (keyType == 1) {
            return currentArea;
        }
        // Every type except 1 is mapped from area and index by IndexMath.offsetIndex with the
        // bounds 1 and 1000.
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
        // Answers from the in-memory cache only; the PED itself is never queried. Type 1 matches
        // on area alone; types 2, 3, 4 and 6 on area and index; type 5 on the separate WithoutEnc
        // fields. Any other type gives false.
        Logger.verbose(this.getClass(), "getPedKeyExist index:" + index);
        Logger.verbose(this.getClass(), "getPedKeyExist type:" + keyType);
        boolean isCurrentAppUsePED = KeyTools.isCurrentAppUsePED();
        Logger.debug(super.getClass(), "isCurrentAppUsePED:" + isCurrentAppUsePED);
        // When KeyTools reports the app flag unset, the cache is cleared and this package is
        // recorded again. This call therefore misses, and the next one can hit.
        if (!isCurrentAppUsePED) {
            this.currentKeyExit = 0x00;
            this.currentKeyExitWithoutEnc = 0x00;
            this.array = new String[10];
            this.arrayLastIndex = 0;
            // Re-registering here makes the following isCurrentAppUsePED call true, so only one
            // miss is forced per reset.
            KeyTools.setCurrentAppUsePED(this.getPackageName(this.androidContext));
            return false;
        }
        boolean flag = false;
        switch (keyType) {
            case 1:
                // 适用范围判断每个密钥类型
                if (area == this.currentArea) {
                    // The (byte) casts keep both sides in byte range. 0x10 is set only by
                    // setAreaIndex type 1 and cleared by an area switch in type 2.
                    if ((byte) (this.currentKeyExit & 0x10) == 0x10) {
                        flag = true;
                    }
                }
                break;
            case 2:
                // 适用范围判断每个密钥类型
                if (area == this.currentArea && index == this.currentIndex) {
                    // A type 2 hit needs both the area and the index, because setAreaIndex type 2
                    // replaces currentIndex on each TMK load.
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
                // Type 5 compares against the WithoutEnc fields, so a TLK or TMK load in between
                // does not invalidate it.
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



	/**
	 * Parses PKCS#8 DER bytes, the encoding GenerateRsaKeyPair saves under type 18. A parse
	 * failure is printed and gives null; the RSA helpers then log invalid parameters and return
	 * null.
	 */
	private PrivateKey getPrivateKey(@NotNull byte[] key) {
		PrivateKey mPrivateKey = null;

		PKCS8EncodedKeySpec pkcs8 = new PKCS8EncodedKeySpec(key);

		try {
			KeyFactory kf = KeyFactory.getInstance("RSA");
			mPrivateKey = kf.generatePrivate(pkcs8);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		}
		return mPrivateKey;
	}

	/**
	 * Parses X.509 DER bytes, the encoding saved under type 17 by GenerateRsaKeyPair and produced
	 * by covertPublicKey. Failures give null.
	 */
	private PublicKey getPublicKey(@NotNull byte[] key) {
		PublicKey mPublicKey = null;
		X509EncodedKeySpec x509 = new X509EncodedKeySpec(key);

		try {
			KeyFactory kf = KeyFactory.getInstance("RSA");
			mPublicKey = kf.generatePublic(x509);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		}

		return mPublicKey;
	}

	/**
	 * Restores the cache from PosConfig's six-digit area and index text written by setAreaIndex:
	 * "030012" gives area 3 and index 12. Any other length, or a zero part, leaves everything at
	 * 0. Parsing and loading errors are printed only.
	 */
	private void initKey() {
		currentArea = 0;
		currentIndex = 0;
		currentKeyExit = 0;
		try {
			String  areaIndex = PosConfig.getInstance().getKeyAreaIndex();

			Logger.debug(this.getClass(),"initKey:"+areaIndex);
			// A null or empty value, as left by format(), skips all loading, so no keys are pushed
			// into the PED at start-up.
			if (areaIndex != null && areaIndex.length() == 6) {
				currentArea = Integer.valueOf(areaIndex.substring(0, 2));
				currentIndex = Integer.valueOf(areaIndex.substring(2, 6));
				if (currentArea != 0 && currentIndex != 0) {
					// The TLK goes first because setAreaIndex type 1 resets the flags; loading it
					// after the TMK would drop the TMK bit just set.
					LoadTlkOfArea(currentArea);
					// The work keys are only tried when the TMK loaded, since each of them is
					// written under it; each one's result is ignored.
					if (LoadTmkOfArea(currentArea, currentIndex)) {
						LoadTakOfArea(currentArea, currentIndex);
						LoadTpkOfArea(currentArea, currentIndex);
						LoadTekOfArea(currentArea, currentIndex);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// load serial number key
	private boolean loadSnk() throws Exception {
		// Reloads the type 16 key saved by loadSnKey into type 6 index 64 through LoadKeySM4; that
		// is the slot encryptDataBySnKey uses. validateNull throws when nothing is stored. After a
		// successful load it reports PedSetWriteKeyResult(1, 0), ignoring any failure of that
		// step.
		Logger.debug(this.getClass(), "loadSnk");
		String tempAidlTlkString = KeyTools.GetKeyString(1, 16);
		validateNull(tempAidlTlkString, "key");

		// The stored text is hex; its length decides the key length passed to the PED.
		byte[] tempAidlTlk = HexUtil.hexToBytes(tempAidlTlkString,tempAidlTlkString.length());
		Logger.debug(this.getClass(),
				"AIDLsnk\u4e3a: " + tempAidlTlk.length + " bytes");

		Logger.debug(this.getClass(),
				"AIDLsnk is: " + tempAidlTlk.length + " bytes");

		if (LoadKeySM4(0, 0, 6, 64,
				tempAidlTlk.length, tempAidlTlk, 0, new byte[5])) {
			Logger.debug(this.getClass(), "\u5e8f\u5217\u53f7\u5bc6\u94a5\u8f7d\u5165\u6210\u529f\uff01");
			Logger.debug(this.getClass(), "Serial number key loaded successfully!");
			try {
				// Any exception from the version check or the notification is swallowed, and true
				// is still returned because the key is already loaded.
				validateSdkVersion("2.1.26_20170608");
				mPosSecManager.PedSetWriteKeyResult(1,0);
			}catch (Exception e){
			}
			return true;
		} else {
			Logger.error(this.getClass(), "\u5e8f\u5217\u53f7\u5bc6\u94a5\u8f7d\u5165\u5931\u8d25\uff01");
			Logger.error(this.getClass(), "Serial number key load failed!");
			return false;
		}
	}

	// The plaintext Tlk is loaded into the specified area.
	private boolean loadTlk(int targetArea, @NotNull String tlk) throws Exception {

		// Writes the key in clear with writeTmkPlain to index 61, then updates the cache, stores
		// it as type 1 for the area, reports the write result, saves an upload record and
		// broadcasts sTlk. On failure result 2 is reported and nothing is stored.
		if (tlk == null) {
			return false;
		}

		//将十六进制字符串转为字节数组
		validateNull(tlk, "key");

		byte[] keyBytes = HexUtil.hexToBytes(tlk,tlk.length());

		// Index 61 is the same slot LoadTlkOfArea writes, so TMK ciphertexts for this area are
		// decrypted under this key.
		int ret =spdev.writeTmkPlain(keyBytes, 61, keyBytes.length);

		if (ret != 0) {
			LogUtil.log("Failed to load the main key ", ret,
					IntLogger.logInt("\u8f7d\u5165\u4e3b\u5bc6\u94a5\u5931\u8d25 ", ret, this.getClass(), this));
			try {
				// Failures of the result report itself are swallowed; the method still returns
				// false.
				mPosSecManager.SysSetWriteKeyResult(2);
			}catch (Exception e){
			}
			return false;
		}
		// setAreaIndex type 1 clears cached TMK and work-key bits, so their next use reloads them
		// under the new TLK.
		setAreaIndex(targetArea, 0, 1);
		KeyTools.SaveKey(targetArea, 1, tlk);
		try {
			mPosSecManager.SysSetWriteKeyResult(0);
		}catch (Exception e){
		}
		// The trailing 1 marks this as the DES variant; loadTlkSM4 passes 2 in the same position.
		KeyTools.SaveUploadKeyFile(3, 1, targetArea, 0, tlk, 1);
		sTlk();
		return true;
	}

	/**
	 * SM4 variant: it writes with writeTmkIndexed instead of writeTmkPlain, does not call
	 * setAreaIndex, and marks the upload record with 2.
	 */
	private boolean loadTlkSM4(int targetArea, @NotNull String tlk) throws Exception {

		if (tlk == null) {
			return false;
		}

		validateNull(tlk, "key");

		byte[] keyBytes = HexUtil.hexToBytes(tlk,tlk.length());

		int ret =spdev.writeTmkIndexed(keyBytes, 61, keyBytes.length);
		if (ret != 0) {
			LogUtil.log("Failed to load the main key ", ret,
					IntLogger.logInt("\u8f7d\u5165\u4e3b\u5bc6\u94a5\u5931\u8d25 ", ret, this.getClass(), this));
			try {	mPosSecManager.SysSetWriteKeyResult(2);
			}catch (Exception e){
			}
			return false;
		}
		KeyTools.SaveKey(targetArea, 1, tlk);
		try {
			mPosSecManager.SysSetWriteKeyResult(0);
		}catch (Exception e){
		}
		KeyTools.SaveUploadKeyFile(3, 1, targetArea, 0, tlk, 2);
		sTlk();
		return true;
	}


	/**
	 * Private but annotated; loadWorkKey is its only caller. keytype, keyid and tmkid are passed
	 * straight to writeKeyWithOptionalKcv, and only a return of 0 counts as success.
	 */
	@JavascriptInterface
	private boolean loadWorkKeyBytes(int tmkid, int keytype, int keyid, @NotNull byte[] twk, byte[] checkValue) throws Exception {

		Logger.debug(
				this.getClass(), "loadWorkKeyBytes tmkid = " + tmkid + " keytype = " + keytype + " keyid = "
						+ keyid);
		validateW9110();
		if (twk == null) {
			throw new Exception("KeyValue cannot be null");
		}

		byte[] checkv = new byte[5];
		int iRet;
		// A check value is turned into a 5-byte buffer: length byte 4, then the first 4 KCV bytes,
		// so a shorter array makes arraycopy throw before anything is written.
		if (checkValue != null) {
			checkv[0] = 4;
			System.arraycopy(checkValue, 0, checkv, 1, 4);
			Class logClass = ByteArrayLogger.appendBytes(twk, twk.length,
					new StringBuilder("loadWorkKeyBytes[bufIn]:"), this.getClass(), this);
			HexLogger.logHex(checkv, 5, new StringBuilder("loadWorkKeyBytes[bufchk]:"), logClass);
			iRet = spdev.writeKeyWithOptionalKcv(keytype, keyid, tmkid, twk, 1, checkv);

		} else {
			HexLogger.logHex(twk, twk.length, new StringBuilder("loadWorkKeyBytes[bufIn]:"), this.getClass());

			// Without a KCV, mode 0 is used and the null checkValue is passed on.
			iRet = spdev.writeKeyWithOptionalKcv(keytype, keyid, tmkid, twk, 0, checkValue);
		}

		LogUtil.log("loadWorkKeyBytes[iRet]:", iRet, this.getClass());
		return iRet == 0;
	}

	/**
	 * Odd-length hex gets a trailing "0" so it decodes to whole bytes: "ABC" becomes "ABC0", which
	 * is 2 bytes. The byte overload then computes the MAC at macKey.
	 */
	private byte[] mac(@NotNull String data, int macKey) throws Exception {
		byte[] dataBytes;
		if ((data.length() % 2) != 0) {
			Logger.debug(this.getClass(), "\u4f20\u5165\u8ba1\u7b97mac\u7684\u6570\u636e\u957f\u5ea6\u4e3a "
					+ data.length() + "\u975e\u6574\u6570\uff0c\u9700\u8981\u8865\u9f50");
			Logger.debug(this.getClass(), "The data length of the incoming calculation of MAC is "
					+ data.length() + "noninteger\uff0cneed to be complemented");
			data += "0";
		}
		dataBytes = HexUtil.hexToBytes(data,data.length());
		return mac(dataBytes, macKey);
	}

	/**
	 * Unlike mac(String, int) the text is not hex-decoded: getBytes() uses the platform charset,
	 * so "AB" becomes the two bytes 0x41 0x42. getEncryptedUniqueCode relies on this.
	 */
	private byte[] macSM4( String data)throws Exception {
		Logger.debug(ClassStringLogger.logConcat("唯一标识计算数据 ", data, this.getClass(), this),
				"Unique identification of calculated data  "+data);
		byte[] dataBytes;
		dataBytes = data.getBytes();
		return macSM4(dataBytes);
	}

	/**
	 * Broadcast with no extras, sent after each successful key load that also writes an upload
	 * record.
	 */
	private void sTlk() {
		Logger.debug(this.getClass(),"sTlk");
		Intent mIntent = new Intent("com.pos.action.instrance.backup.upload.tlk");
		androidContext.sendBroadcast(mIntent);
	}

	/**
	 * Updates the presence cache after a key load. Work-key types only add their bit when they
	 * belong to the cached area and index. Type 2 may switch area, replaces the index and persists
	 * both. Type 1 replaces the area and keeps only the TLK bit. Type 5 writes the separate trio.
	 */
	private void setAreaIndex(int area, int index, int keytype) {

		Logger.warn(this.getClass(), "setAreaIndex area:"+area);
		Logger.warn(this.getClass(), "setAreaIndex index:"+index);
		Logger.warn(this.getClass(), "setAreaIndex type:"+keytype);
		Logger.warn(this.getClass(), "setAreaIndex currentArea:"+currentArea);
		Logger.warn(this.getClass(), "setAreaIndex currentIndex:"+currentIndex);
		Logger.warn(this.getClass(), "setAreaIndex currentKeyExit:"+currentKeyExit);
		switch (keytype) {
			// A work key loaded for another area or index leaves the cache unchanged, so that key
			// is rewritten on its next use.
			case 3:
				if (currentArea == area && currentIndex == index) {
					currentKeyExit |= 0x2;
				}
				break;
			case 6:
				if (currentArea == area && currentIndex == index) {
					currentKeyExit |= 0x4;
				}
				break;
			case 4:
				if (currentArea == area && currentIndex == index) {
					currentKeyExit |= 0x1;
				}
				break;
			case 2:
				// Switching area drops all flags; staying in the same area keeps the TLK bit. Also
				// true on the first TMK load, when currentArea is still 0.
				if (currentArea == 0 || currentArea != area) {
					currentArea = area;
					currentKeyExit = 0;
				}
				currentIndex = index;
				currentKeyExit = (byte) (currentKeyExit | 0x20);
				// The 0xf0 mask clears the work-key bits 0x01, 0x02 and 0x04 because they belonged
				// to the previous TMK. Example: 0x37 with a new index becomes 0x30.
				currentKeyExit &= 0xf0;

				// Example: area 3 and index 12 format as "030012", the six characters initKey
				// splits back into 2 + 4 digits.
				String str = String.format("%02d" + "%04d", PinpadBinder.this.currentArea,
						PinpadBinder.this.currentIndex);
				Logger.debug(this.getClass(), "setAreaIndex str:"+str);
				PosConfig.getInstance().setKeyAreaIndex(str);
				break;
			case 1:
				// A TLK load resets the byte to 0x10 even in the same area, dropping the TMK and
				// work keys loaded under the old TLK.
				currentArea = area;
				currentKeyExit = 0;
				currentKeyExit = (byte) (currentKeyExit | 0x10);
				break;
			case 5:
				Logger.warn(this.getClass(), "setAreaIndex currentAreaWithoutEnc:"+currentAreaWithoutEnc);
				Logger.warn(this.getClass(), "setAreaIndex currentIndexWithoutEnc:"+currentIndexWithoutEnc);
				Logger.warn(this.getClass(), "setAreaIndex currentKeyExit2:"+currentKeyExit);
				// The type 5 key does not depend on the TMK, so its area and index are simply
				// overwritten and the flag is set.
				currentAreaWithoutEnc = area;
				currentIndexWithoutEnc = index;
				currentKeyExitWithoutEnc = (byte) (currentKeyExitWithoutEnc | 0x8);
				Logger.warn(this.getClass(), "setAreaIndex currentAreaWithoutEnc:"+currentAreaWithoutEnc);
				Logger.warn(this.getClass(), "setAreaIndex currentIndexWithoutEnc:"+currentIndexWithoutEnc);
				Logger.warn(this.getClass(), "setAreaIndex currentKeyExitWithoutEnc:"+currentKeyExitWithoutEnc);
				break;
			default:
				break;
		}
		Logger.warn(this.getClass(), "setAreaIndex currentArea2:"+currentArea);
		Logger.warn(this.getClass(), "setAreaIndex currentIndex2:"+currentIndex);
		Logger.warn(this.getClass(), "setAreaIndex currentKeyExit2:"+currentKeyExit);

	}

	/**
	 * Starts from a full copy of the fixed layout, then for positions 0..10 except 9 copies the
	 * 8-byte block chosen by random[i] into position i. Example: random[0] = '5' copies bytes
	 * 32..39 of the fixed layout into bytes 0..7. Position 9 and every position after 10 keep the
	 * fixed layout. A random array shorter than 11 bytes simply stops early.
	 */
	private void switchFixToRandomBytes(byte[] destContent, byte[] srcContent, byte[] random) {
		Logger.debug(this.getClass(), "switchFixToRandomBytes");
		HexLogger.logHex(random, random.length, new StringBuilder("random>>>"), this.getClass());
		System.arraycopy(srcContent, 0, destContent, 0, srcContent.length);
		HexLogger.logHex(destContent, destContent.length, new StringBuilder("step1>>>"), this.getClass());
		for (int i = 0; i < random.length; i++) {
			int pos;
			if (i == 9) {
				continue;
			}
			if (i <= 10) {
				LogUtil.log("i = " + i + " random[i] = ", random[i], this.getClass());
				// '0' selects block 10, '1'..'9' select blocks 0..8
				if (random[i] - '0' == 0) {
					pos = 8 * 10;
				} else {
					pos = ((random[i] - '1') * 8);
				}
				Logger.debug(this.getClass(), "pos = " + (random[i] - '1') * 8);
				// Each key occupies 8 bytes, so a 96-byte layout holds 12 keys and a 104-byte one
				// 13; destination offset i * 8 is position i.
				System.arraycopy(srcContent, pos, destContent, i * 8, 8);
			}
		}
	}

	@JavascriptInterface
	public void ClosePinpad() {
		// Only asks the PED to cancel; this method does not unregister pinEventListener itself.
		mPosSecManager.PedCancelPinBlock();
	}

	/*
	 * 概述: 判断密钥是否存在
	 * index: 密钥索引
	 *
	 * 返回: true: 存在
	 * 			 false: 不存在
	 */
	public boolean DupkExists(int index) {
		// Index 0 reads the KCV of type 1 index 1, the slot loadDukptTLK writes through
		// LoadKeyI(0, 0, 1, 1, ...). Other indexes ask for that group's KSN. Only a PED return of
		// 0 counts as present.
		PosByteArray ksn = new PosByteArray();
		if (index == 0) {
			PedKcvInfo kcvinfo;
			byte[] kcv = new byte[5];
			kcvinfo = new PedKcvInfo(0, kcv);
			if (0 == mPosSecManager.PedGetKcv(1,1, kcvinfo, ksn))
				return true;
		} else {
			if (0 == mPosSecManager.PedGetDukptKsn(index, ksn))
				return true;
		}
		return false;
	}

	/*
	 * 概述：SDK直接发命令给pos
	 * reqData: 向pos机发的请求
	 * 返回：PosByteArray 退出数据
	****/
	@JavascriptInterface
	public PosByteArray GM_RAW(@NotNull byte[] reqData) {
		// Pattern shared by every GM_ wrapper below: iRet starts at -1, so an exception from the
		// manager call, which is logged as missing chip support, also ends in null, or false for
		// GM_SM2_Verify.
		PosByteArray OutData = new PosByteArray();
		int iRet = -1;
		try {
			iRet = mPosSecManager.GmTransmitData(reqData,OutData);
		}catch (Exception ex) {
			Logger.error(this.getClass(), "GM_RAW接口不支持或不存在，请确认设备是否有国密芯片");
			Logger.error(this.getClass(), "GM_RAW interface does not support or exist，Please confirm whether the device has a state chip");
		}
		if (iRet != 0)
		{
			return null;
		}
		return OutData;
	}

	/*
	 * 概述：国密SM2算法解密
	 *
	 * 返回：PosByteArray 退出数据
	****/
	@JavascriptInterface
	public PosByteArray GM_SM2_Decrypt(@NotNull byte[] prK,@NotNull byte[] dec_data) {
		// Same pattern: the private key and ciphertext go to GmSM2Decrypt, and rst_data is
		// returned only on a return of 0.
		PosByteArray rst_data = new PosByteArray();
		int iRet = -1;
		try {
			iRet = mPosSecManager.GmSM2Decrypt(prK,dec_data,rst_data);
		}catch (Exception ex) {
			Logger.error(this.getClass(), "GM_SM2_Decrypt接口不支持或不存在，请确认设备是否有国密芯片");
			Logger.error(this.getClass(), "GM_SM2_Decrypt interface does not support or does not exist，Please confirm whether the device has a state chip");
		}
		if (iRet != 0)
		{
			return null;
		}
		return rst_data;
	}

	/*
	 * 概述：国密SM2算法输入数据的摘要计算
	 *
	 * 返回：PosByteArray 退出数据
	****/
	@JavascriptInterface
	public PosByteArray GM_SM2_Digest(@NotNull byte[] pubKey,@NotNull byte[] userid,@NotNull byte[] data) {
		// Same pattern for GmSM2Digest over the public key, user id and data.
		PosByteArray rst_data = new PosByteArray();
		int iRet = -1;
		try {
			iRet = mPosSecManager.GmSM2Digest(pubKey,userid,data,rst_data);
		}catch (Exception ex) {
			Logger.error(this.getClass(), "GM_SM2_Digest接口不支持或不存在，请确认设备是否有国密芯片");
			Logger.error(this.getClass(), "The GM_SM2_Digest interface does not support or exist，Please confirm whether the device has a state chip");
		}
		if (iRet != 0)
		{
			return null;
		}
		return rst_data;
	}

	/*
	 * 概述：国密SM2算法加密接口
	 * plainData:明文数据
	 *
	 * 返回：PosByteArray 退出数据
	****/
	@JavascriptInterface
	public PosByteArray GM_SM2_Encrypt(@NotNull byte[] pubKey,@NotNull byte[] plainData) {
		// Same pattern for GmSM2Encrypt with the given public key.
		PosByteArray rst_data = new PosByteArray();
		int iRet = -1;
		try {
			iRet = mPosSecManager.GmSM2Encrypt(pubKey,plainData,rst_data);
		}catch (Exception ex) {
			Logger.error(this.getClass(), "GM_SM2_Encrypt接口不支持或不存在，请确认设备是否有国密芯片");
			Logger.error(this.getClass(), "The GM_SM2_Encrypt interface does not support or does not exist，Please confirm whether the device has a state chip");
		}
		if (iRet != 0)
		{
			return null;
		}
		return rst_data;
	}


	/*
	 * 概述：国密SM2算法签名过程
	 * sign_data:签名数据
	 *
	 * 返回：PosByteArray 退出数据
	****/
	@JavascriptInterface
	public PosByteArray GM_SM2_Sign(@NotNull byte[] prK, @NotNull byte[] sign_data) {
		// Same pattern for GmSM2Sign with the given private key.
		PosByteArray rst_data = new PosByteArray();
		int iRet = -1;
		try {
			iRet = mPosSecManager.GmSM2Sign(prK,sign_data,rst_data);
		}catch (Exception ex) {
			Logger.error(this.getClass(), "GM_SM2_Sign接口不支持或不存在，请确认设备是否有国密芯片");
			Logger.error(this.getClass(), "The GM_SM2_Sign interface does not support or does not exist，Please confirm whether the device has a state chip");
		}
		if (iRet != 0)
		{
			return null;
		}
		return rst_data;
	}


	/*
	 * 概述：国密SM2算法验签
	 *
	 * 返回：true 验签成功
	****/
	@JavascriptInterface
	public boolean GM_SM2_Verify(@NotNull byte[] pubkey,@NotNull byte[] sign_in,@NotNull byte[] certificate) {
		// Returns true only when GmSM2Verify returns 0; both a non-zero code and an exception give
		// false.
		int iRet = -1;
		try {
			iRet = mPosSecManager.GmSM2Verify(pubkey,sign_in,certificate);
		}catch (Exception ex) {
			Logger.error(this.getClass(), "GM_SM2_Verify接口不支持或不存在，请确认设备是否有国密芯片");
			Logger.error(this.getClass(), "The GM_SM2_Verify interface does not support or does not exist，Please confirm whether the device has a state chip");
		}
		if (iRet != 0)
		{
			return false;
		}
		return true;
	}

	/*
	 * 概述：国密SM3算法计算数据摘要
	 *
	 * 返回：PosByteArray 退出数据
	****/
	@JavascriptInterface
	public PosByteArray GM_SM3_Digest(@NotNull byte[] sign_data) {
		// Same pattern for GmSM3Digest over the given data.
		PosByteArray rst_data = new PosByteArray();
		int iRet = -1;
		try {
			iRet = mPosSecManager.GmSM3Digest(sign_data,rst_data);
		}catch (Exception ex) {
			Logger.error(this.getClass(), "GM_SM3_Digest接口不支持或不存在，请确认设备是否有国密芯片");
			Logger.error(this.getClass(), "GM_SM3_Digest interface does not support or exist，Please confirm whether the device has a state chip");
		}
		if (iRet != 0)
		{
			return null;
		}
		return rst_data;
	}

	@JavascriptInterface
	public void GenerateRsaKeyPair(int index) throws Exception {
		// Index range 0..20, the same range every RSA method here enforces.
		validateMinNumber(index, "rsa index", 0);
		validateMaxNumber(index, "rsa index", 20);

		KeyPairGenerator kpgen = KeyPairGenerator.getInstance("RSA");
		// The pair is generated in software with 2048-bit keys and a fresh SecureRandom; only the
		// saved encodings reach KeyTools.
		kpgen.initialize(2048,new SecureRandom());

		KeyPair kp = kpgen.genKeyPair();
		//取得公钥
		byte[] rsapubK = kp.getPublic().getEncoded();
		//取得私钥
		byte[] rsaprivateK= kp.getPrivate().getEncoded();
		Logger.debug(this.getClass(), "rsa publickey format:"+kp.getPublic().getFormat()+" alg:"+kp.getPublic().getAlgorithm());
		Logger.debug(this.getClass(), "rsa privatekey format:"+kp.getPrivate().getFormat()+" alg:"+kp.getPrivate().getAlgorithm());
		HexDumpLogger.logHex(rsapubK, 0, rsapubK.length, new StringBuilder("generate rsa publickey:"), this.getClass());
		// Saves the PKCS#8 private key as type 18 and the X.509 public key as type 17 under the
		// same index; getPrivateKey and getPublicKey expect exactly these encodings.
		KeyTools.SaveKey(index,18, rsaprivateK);
		KeyTools.SaveKey(index,17, rsapubK);
	}

	@JavascriptInterface
	public int IncreaseKsn(int index) {
		Logger.debug(this.getClass(), "进入IncreaseKsn");
		// Passes the group index straight to the PED and returns its code unchanged.
		return mPosSecManager.PedDukptIncreaseKsn(index);
	}

	public boolean KeyExists(int area, int index, int keyType) {
		// Checks persisted text only, not the PED. Types 3, 4, 5, 6 and 9 use the area/index
		// mapping, type 1 the area alone, and type 2 the same mapping. Other types, and any
		// validation exception from getKeyIndex, leave key null and give false.
		String key = null;
		switch (keyType) {
			case 3:
			case 4:
			case 5:
			case 6:
			case 9:
				try {
					key = KeyTools.GetKeyString(getKeyIndex(area, keyType, index), keyType);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1:
				try {
					key = KeyTools.GetKeyString(area, 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:

				try {
					key = KeyTools.GetKeyString(getKeyIndex(area, 2, index), 2);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}

		return key != null;

	}

	public boolean KeyTlkExists(int area) {
		// Index 0 is passed, which the type 1 branch of KeyExists never reads.
		return KeyExists(area, 0, 1);
	}

    @JavascriptInterface
    public boolean LoadKey(final int srcKeyType, final int srcKeyIdx, final int dstKeyType, final int dstKeyIdx, final int dstKeyLen, @NotNull final byte[] bufIn, final int mode, byte[] aucCheckBufIn) throws Exception {
        // Checks both types against HexUtils.KEY_TYPES, builds a check buffer of one length byte
        // followed by aucCheckBufIn, and passes 0 as writeKey's fifth argument. Only a writeKey
        // return of 0 is success.
        boolean ret = false;

        // aucCheckBufIn is dereferenced here, so a null check buffer throws before anything is
        // written. Callers without a KCV pass new byte[5].
        byte[] aucCheckBufOut = new byte[aucCheckBufIn.length + 1];
        Logger.warn(getClass(), "LoadKey:");
        Logger.warn(getClass(), "srcKeyType:" + srcKeyType + " srcKeyIdx:" + srcKeyIdx + " dstKeyType:" + dstKeyType + " dstKeyIdx:" + dstKeyIdx + " dstKeyLen:" + dstKeyLen + " bufIn length:" + bufIn.length);
        Logger.warn(getClass(), "mode:" + mode);
        int[] checkList = HexUtils.KEY_TYPES;
        validateInclude(srcKeyType, "srcKeyType", checkList);
        validateInclude(dstKeyType, "dstKeyType", checkList);

        Logger.warn(getClass(), "aucCheckBufIn:" + HexUtil.toHexDump(aucCheckBufIn, aucCheckBufIn.length));
        // Example: the usual new byte[5] becomes a 6-byte buffer that starts with 0x05; a 4-byte
        // KCV becomes 0x04 followed by those 4 bytes. The cast limits the length to one byte.
        aucCheckBufOut[0] = (byte) aucCheckBufIn.length;
        System.arraycopy(aucCheckBufIn, 0, aucCheckBufOut, 1, aucCheckBufIn.length);
        int ret1 =spdev.writeKey(srcKeyType, srcKeyIdx, dstKeyType, dstKeyIdx, 0, dstKeyLen,
                    bufIn, mode, aucCheckBufOut);
        if (ret1 == 0) {
            ret = true;
            Logger.warn(getClass(), "LoadKey:" + ret);
        } else {
            ret = false;
            Logger.warn(getClass(), "LoadKey:" + ret + " " + ret1);
        }

        return ret;
    }
    @JavascriptInterface
    public int LoadKeyI(final int srcKeyType, final int srcKeyIdx, final int dstKeyType, final int dstKeyIdx, final int dstKeyLen, @NotNull final byte[] bufIn, final int mode, byte[] aucCheckBufIn) throws Exception {
        // Same as LoadKey but returns writeKey's raw code, which loadDukptTLK needs in order to
        // spot its retry case.
        int ret = 0;

        byte[] aucCheckBufOut = new byte[aucCheckBufIn.length + 1];
        Logger.debug(getClass(), "LoadKey:");
        StringBuilder builder = new StringBuilder("srcKeyType:").append(srcKeyType).append(" srcKeyIdx:").append(srcKeyIdx).append(" dstKeyType:").append(dstKeyType).append(" dstKeyIdx:").append(dstKeyIdx).append(" dstKeyLen:").append(dstKeyLen).append(" bufIn length:").append(bufIn.length);
        Logger.debug(getClass(), builder.toString());
        LogUtil.log("mode:", mode, getClass());
        int[] checkList = HexUtils.KEY_TYPES;
        validateInclude(srcKeyType, "srcKeyType", checkList);
        validateInclude(dstKeyType, "dstKeyType", checkList);

        HexLogger.log(aucCheckBufIn, aucCheckBufIn.length, new StringBuilder("aucCheckBufIn:"), getClass());
        aucCheckBufOut[0] = (byte) aucCheckBufIn.length;
        System.arraycopy(aucCheckBufIn, 0, aucCheckBufOut, 1, aucCheckBufIn.length);
        ret = spdev.writeKey(srcKeyType, srcKeyIdx, dstKeyType, dstKeyIdx, 0, dstKeyLen,
                bufIn, mode, aucCheckBufOut);
        return ret;

    }
    @JavascriptInterface
    public boolean LoadKeySM4(final int srcKeyType, final int srcKeyIdx, final int dstKeyType, final int dstKeyIdx, final int dstKeyLen, @NotNull final byte[] bufIn, final int mode, byte[] aucCheckBufIn) throws Exception {
        // Differs from LoadKey only in the fifth writeKey argument: 32 unless ifDebufSN is true.
        boolean ret = false;
        byte[] aucCheckBufOut = new byte[aucCheckBufIn.length + 1];
        Logger.debug(getClass(), "LoadKey:");
        StringBuilder builder = new StringBuilder("srcKeyType:").append(srcKeyType).append(" srcKeyIdx:").append(srcKeyIdx).append(" dstKeyType:").append(dstKeyType).append(" dstKeyIdx:").append(dstKeyIdx).append(" dstKeyLen:").append(dstKeyLen).append(" bufIn length:").append(bufIn.length);
        Logger.debug(getClass(), builder.toString());
        LogUtil.log("mode:", mode, getClass());
        int[] checkList = HexUtils.KEY_TYPES;
        validateInclude(srcKeyType, "srcKeyType", checkList);
        validateInclude(dstKeyType, "dstKeyType", checkList);

        HexLogger.log(aucCheckBufIn, aucCheckBufIn.length, new StringBuilder("aucCheckBufIn:"), getClass());
        aucCheckBufOut[0] = (byte) aucCheckBufIn.length;
        System.arraycopy(aucCheckBufIn, 0, aucCheckBufOut, 1, aucCheckBufIn.length);
        int ret1;
        if (ifDebufSN){
            ret1 =spdev.writeKey(srcKeyType, srcKeyIdx, dstKeyType, dstKeyIdx, 0, dstKeyLen,
                    bufIn, mode, aucCheckBufOut);
        }else{
            ret1 =spdev.writeKey(srcKeyType, srcKeyIdx, dstKeyType, dstKeyIdx, 32, dstKeyLen,
                    bufIn, mode, aucCheckBufOut);
        }


        if (ret1 == 0) {
            ret = true;
            Logger.debug(getClass(), "LoadKey:" + ret);
        } else {
            ret = false;
            LogUtil.log("LoadKey:" + ret + " ", ret1, getClass());
        }

        return ret;
    }

    //密钥安全组件

    /**
     * <pre>
     *     密钥所有者权限校验
     *     未设置所有者名单，或名单包含当前包名时校验通过
     * </pre>
     *
     * @param area    区域
     * @param mkid    主密钥ID
     * @param keyType 密钥类型
     */
    @JavascriptInterface
    public boolean OwnerPermission(int area, int mkid, int keyType) throws Exception {
        // The owner list is looked up with the keyType value the caller passes. A missing or empty
        // list allows everyone; otherwise PosConfig's cachedPinType must be in it. The ByArea
        // work-key loaders add cachedPinType after a successful load, so the loading side passes
        // its own later check.
        boolean ret = false;
        // 参数校验
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateMinNumber(mkid, "mkid", 1);
        validateMaxNumber(mkid, "mkid", 1000);
        int[] checkList = HexUtils.KEY_TYPES;
        validateInclude(keyType, "keyType", checkList);

        // getKeyIndex runs the same range checks again and throws for a type outside KEY_TYPES.
        List<Object> objects = KeyTools.GetKeyOwnerStringList(getKeyIndex(area, keyType, mkid), keyType);

        {
            if ((objects == null || objects.size() == 0)||( objects.size() > 0 && objects.contains(PosConfig.getInstance().cachedPinType))) {
                ret = true;
            } else {
                Logger.debug(getClass(),"[area] "+area+ " [mkid] "+mkid+ " [keyType] "+keyType+"Key owner setup，exclude" + PosConfig.getInstance().cachedPinType);
            }
        }
        return ret;
    }

    //密码键盘组件

    /**
     * 发出提示音
     */
    @JavascriptInterface
    public void PinBeepStart() {
        // Plays the tone preloaded in the constructor; PinEventListener calls this on key presses
        // and on PIN results.
        KeySoundPlayer.getInstance().play();
    }

    /**
     * 用现有明文TMK<主密钥>解密key，然后调用loadMainKeyByArea更新主密钥。
     * 已装载TLK<保护密钥>的主密钥不支持此接口。
     *
     * @param area 区域
     * @param mkid 主密钥ID
     * @param key  被现有TMK加密的新主密钥
     */
    @JavascriptInterface
    public boolean UpdateMainKeyByArea(int area, int mkid, @NotNull String key) throws Exception {
        // Decrypts key with DesCodec under the stored clear TMK text and loads the result through
        // loadMainKeyByArea, which also moves the cache to this area and index and rewrites the
        // stored key. If nothing is stored for this area and index, it throws.
        boolean ret = false;
        Logger.debug(getClass(), "UpdateMainKeyByArea");
        validateNull(key, "key");

        String oldKey = KeyTools.GetKeyString(getKeyIndex(area, 2, mkid), 2);
        if (oldKey == null) {
            throw new Exception("The main key is not loaded,unable to update,use the loadMainKeyByArea interface for the first time");
        }
        Logger.debug(getClass(), "原tmk明文为 ***");
        Logger.debug(getClass(), "The original TMK is in clear text is ***");
        Logger.debug(ClassStringLogger.logConcat("待更新key为 ", key, getClass(), this), "To update key for  " + key);

        // A TLK-protected TMK is stored as "havetlk&..." text rather than the clear key, so it
        // cannot serve as a decryption key here and the call throws.
        if (oldKey.startsWith("havetlk")) {
            throw new Exception("This interface cannot support TMK updates with top-level TLK");
        } else {
            // The clear result is passed on as text, so its hex form must satisfy
            // loadMainKeyByArea's own checks.
            String newKey = DesCodec.decrypt(key, oldKey, 1);
            TaggedLog.logWithTag("Decrypt the key is  ", "***", ClassStringLogger.logConcat("解密完密钥为 ", "***", getClass(), this));
            ret = loadMainKeyByArea(area, mkid, newKey);

        }

        return ret;
    }

    /**
     * 用现有明文TMK<主密钥>以SM4解密key，然后调用loadMainKeySM4ByArea更新主密钥。
     * 已装载TLK<保护密钥>的主密钥不支持此接口。
     *
     * @param area 区域
     * @param mkid 主密钥ID
     * @param key  被现有TMK加密的新主密钥，长度为32
     */
    @JavascriptInterface
    public boolean UpdateMainKeySM4ByArea(int area, int mkid, @NotNull String key) throws Exception {
        // key must be 32 hex characters (16 bytes). It is SM4-decrypted with the stored TMK bytes,
        // and the result goes as hex to loadMainKeySM4ByArea, which requires 32 characters again.
        boolean ret = false;
        Logger.debug(getClass(), "UpdateMainKeySM4ByArea");
        validateNull(key, "key");
        validateEqual(key.length(), "key.length()", 32);

        String oldKey = KeyTools.GetKeyString(getKeyIndex(area, 2, mkid), 2);
        if (oldKey == null) {
            throw new Exception("The main key is not loaded,unable to update,use the loadMainKeyByArea interface for the first time");
        }
        Logger.debug(getClass(), "原tmk明文为 ***");
        Logger.debug(getClass(), "The original TMK is in clear text ***");
        Logger.debug(getClass(), "待更新key为 ".concat(key));
        Logger.debug(getClass(), "To update key for  ".concat(key));

        if (oldKey.startsWith("havetlk")) {
            throw new Exception("This interface cannot support TMK updates with top-level TLK");
        } else {
            byte[] keyBuf = HexUtil.hexToBytes(key, key.length());
            byte[] keyDecodeKey = HexUtil.hexToBytes(oldKey, oldKey.length());
            // Both buffers are hex-decoded first, so the stored TMK must be plain hex here, which
            // the havetlk check above ensures.
            byte[] newDecryptData = Sm4Codec.decrypt(keyBuf, keyDecodeKey);
            Logger.debug(getClass(), "解密完密钥为 ***");
            Logger.debug(getClass(), "Decrypt the key  ***");
            ret = loadMainKeySM4ByArea(area, mkid, HexUtil.toHex(newDecryptData, 0, newDecryptData.length));
        }
        return ret;
    }

    @JavascriptInterface
    public boolean addKeyOwner(int area, int mkid, int keyType, @NotNull String ownerPackName) throws Exception {
        // Reads the current list, appends ownerPackName if it is absent and saves. A name already
        // present leaves the list unchanged but still saves it. Returns SaveKeyOwner's result.
        boolean ret = false;
        validateNull(ownerPackName, "ownerPackName");
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateMinNumber(mkid, "mkid", 1);
        validateMaxNumber(mkid, "mkid", 1000);
        int[] checkList = HexUtils.KEY_TYPES;
        validateInclude(keyType, "keyType", checkList);

        List<Object> allowedPkString = KeyTools.GetKeyOwnerStringList(getKeyIndex(area, keyType, mkid), keyType);
        if (allowedPkString != null) {
            if (!allowedPkString.contains(ownerPackName)) {
                allowedPkString.add(ownerPackName);
            }
        } else {
            // With no stored list, a new one containing only this name is created, which from then
            // on restricts OwnerPermission to the listed names.
            allowedPkString = new ArrayList<>();
            allowedPkString.add(ownerPackName);
        }
        ret = KeyTools.SaveKeyOwner(getKeyIndex(area, keyType, mkid), keyType, allowedPkString);

        return ret;
    }

    @JavascriptInterface
    public int calDesForDukpt(int desType, int groupNum, byte[] initVector, int desLen, @NotNull byte[] bufIn, PosByteArray bufOut, PosByteArray sessionKey) {
        // The PED call's return code is passed back unchanged; bufOut and sessionKey are handed to
        // PedDukptDes as output holders.
        int ret;
        HexDumpLogger.log(bufIn, 0, bufIn.length, new StringBuilder("进入calDesForDukpt:"), getClass());
        // A null IV is replaced by 16 zero bytes before the PED call.
        if (initVector == null) {
            initVector = new byte[16];
        }
        ret = mPosSecManager.PedDukptDes(desType, groupNum, initVector, desLen, bufIn, sessionKey , bufOut );
        return ret;
    }

    @JavascriptInterface
    public int calMacForDukpt(int macType, int groupNum, byte[] bufIn, PosByteArray bufOut, PosByteArray sessionKey) {
        // bufIn is logged first, so a null array throws before the PED is called.
        int ret;
        HexDumpLogger.log(bufIn, 0, bufIn.length, new StringBuilder("进入calMacForDukpt:"), getClass());
        ret = mPosSecManager.PedGetMacDukpt(macType, groupNum, bufIn, bufOut, sessionKey);
        return ret;
    }

    /**
     * 计算主密钥kcv
     * @throws Exception
     * @params areaId,主密钥对应的区域
     * @params mkid,主密钥对应的索引
     */
    @JavascriptInterface
    public String calcKcvForMainKeyByArea(int areaId,int mkid)throws Exception {

        // dataBuf is a length byte of 8 followed by 8 zero bytes. The three calcKcv methods all
        // hand this buffer to spdev.getKcv.
        final byte[] dataBuf = new byte[9];
        dataBuf[0] = (byte)8;

        validateMinNumber(areaId, "area", 1);
        validateMaxNumber(areaId, "area", 60);
        validateMinNumber(mkid, "mkid", 1);
        validateMaxNumber(mkid, "mkid", 1000);

        // Loading first matters: slot 62 holds whichever TMK was written last, so without this
        // step the KCV could belong to another area or index.
        if (!LoadTmkOfArea(areaId,mkid)) {
            throw new Exception("Failed to load TMK");
        }

        return spdev.getKcv(2, 62, 0, dataBuf);
    }

    /**
     * 计算protect kcv
     * @throws Exception
     * @params areaId,保护密钥对应的区域
     */
    @JavascriptInterface
    public String calcKcvForProtectKeyByArea(int areaId)throws Exception {

        final byte[] dataBuf = new byte[9];
        dataBuf[0] = (byte)8;

        validateMinNumber(areaId, "area", 1);
        validateMaxNumber(areaId, "area", 60);

        // Same reason for index 61: it holds the TLK of whichever area was loaded last.
        if (!LoadTlkOfArea(areaId)) {
            throw new Exception("Failed to load TLK");
        }

        return spdev.getKcv(2, 61, 0, dataBuf);
    }

    /**
     * 计算withkey kcv
     * @throws Exception
     * @params areaId,主密钥对应的区域
     * @params mkid,主密钥对应的索引
     * @params keytype,工作密钥的类型
     */
    @JavascriptInterface
    public String calcKcvForWorkKeyByArea(int areaId,int mkid, int keytype)throws Exception {

        // keytype 1, 2 and 3 select type 3 index 63, type 6 index 59 and type 4 index 60, each
        // loaded first. A failed load returns null, and any other keytype throws. The owner check
        // receives the keytype value as given.
        final byte[] dataBuf = new byte[9];
        dataBuf[0] = (byte)8;

        validateMinNumber(areaId, "area", 1);
        validateMaxNumber(areaId, "area", 60);
        validateMinNumber(mkid, "mkid", 1);
        validateMaxNumber(mkid, "mkid", 1000);

        if (!OwnerPermission(areaId, mkid, keytype)) {
            Logger.error(getClass(), "用户非法，请添加owner列表");
            Logger.error(getClass(), "Users of illegal，please add the owner list");
            throw new Exception("Users of illegal，please add the owner list");
        }

        int keyIndex = 0;
        int keyType = 0;
        switch (keytype) {
            case 1: {
                if (!LoadTpkOfArea(areaId, mkid)) {
                    return null;
                }
                keyIndex = 63;
                keyType = 3;
                break;
            }
            case 2: {
                if (!LoadTekOfArea(areaId, mkid)) {
                    return null;
                }
                keyIndex = 59;
                keyType = 6;
                break;
            }
            case 3: {
                if (!LoadTakOfArea(areaId, mkid)) {
                    return null;
                }
                keyIndex = 60;
                keyType = 4;
                break;
            }
            default:{
                throw new Exception("KeyType does not exist");
            }
        }

        return spdev.getKcv(keyType, keyIndex, 0, dataBuf);
    }

    @JavascriptInterface
    public String calcMAC(@NotNull String macData, int macMode) throws Exception {
        // Mode 3 runs the software path mac(String), which ends in encryptData(3, ...) and so key
        // index 11. Modes 0..2 go to spdev.getMac with key index 2, and the first 8 of its 16
        // output bytes are returned as hex.
        validateW9110();
        String macString = null;
        if (macData == null) {
            throw new Exception("Data should not be null");
        }
        if (!(macMode == 0 || macMode == 1 || macMode == 2  || macMode == 3)) {
            throw new Exception("MAC encryption mode error");
        }
        if (macMode == 3) {
            // Odd-length input is padded with one "0" inside mac(String) before decoding.
            byte[] output = mac(macData);
            Class outputLogClass = ByteArrayLogger.appendBytes(output, output.length, new StringBuilder("计算MAC后的数据："), getClass(), this);
            HexLogger.log(output, output.length, new StringBuilder("Calculate the data after the MAC："), outputLogClass);

            macString = HexUtil.toHex(output, 0, output.length);
            return macString;
        }
        byte[] macOutBuf = new byte[16];
        byte[] macBuf = new byte[8];
        int len = LengthCalculator.lengthModulo(macData, 2, macData.length() / 2);
        byte[] dataBuf = new byte[len];
        byte[] hexData = macData.toString().getBytes();
        // AsciiHexCodec.decode turns the hex characters into bytes; that array replaces the one
        // allocated on the line above.
        dataBuf = AsciiHexCodec.decode(hexData, 0, hexData.length, false);
        spdev.getMac(2, dataBuf.length, dataBuf, macOutBuf, macMode);
        // getMac writes into a 16-byte buffer; only the first 8 bytes form the result.
        System.arraycopy(macOutBuf, 0, macBuf, 0, 8);
        Class macLogClass = ByteArrayLogger.appendBytes(macBuf, 8, new StringBuilder("计算MAC后的数据："), getClass(), this);
        HexLogger.log(macBuf, 8, new StringBuilder("Calculate the data after the MAC："), macLogClass);

        macString = HexUtil.toHex(macBuf, 0, 8);

        return macString;
    }

    @JavascriptInterface
    public String calcMACByArea(int area, int mkid, @NotNull String macData,int macMode) throws Exception {

        // 规则检测
        validateNull(macData, "data");
        // Valid modes are 0..4. Mode 3 runs the software MAC with key index 57, mode 4 is handed
        // to getMac as 3, and modes 0..2 go to getMac unchanged. The hardware path always uses
        // index 60.
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateMinNumber(mkid, "mkid", 1);
        validateMaxNumber(mkid, "mkid", 1000);
        if (!(macMode == 0 || macMode == 1 || macMode == 2 || macMode == 3 || macMode == 4)) {
            Logger.exception(getClass(), new Exception("MAC加密模式错误"));
            Logger.exception(getClass(), new Exception("MAC encryption mode error"));
            throw new Exception("MAC encryption mode error");
        }
        // The owner list checked is the type 4 one, the type loadMacKeyByArea adds cachedPinType
        // to.
        if (!OwnerPermission(area, mkid, 4)) {
            Logger.error(getClass(), "用户非法，请添加owner列表");
            Logger.error(getClass(), "Users of illegal，please add the owner list");
            throw new Exception("Users of illegal，please add the owner list");
        }
        // Loads the TAK into both 57 and 60, so either MAC path below finds it.
        if (!LoadTakOfArea(area, mkid)) {
            throw new Exception("Failed to load TAK");
        }

        if (macMode == 3){
            byte[] output = null;
            try {
                // A failure inside the software path is printed and turns into null instead of an
                // exception.
                output = mac(macData, 57);
                return HexUtil.toHex(output,0,output.length);
            }catch (Exception e){
                e.printStackTrace();
                return null;
            }
        }

        // Remapping happens after the mode 3 branch, so a caller's 4 reaches the hardware MAC as
        // its mode 3.
        if (macMode == 4){
            macMode = 3;
        }

        byte[] macOutBuf = new byte[16];
        byte[] macBuf = new byte[8];
        int len = LengthCalculator.lengthModulo(macData, 2, macData.length() / 2);
        byte[] dataBuf = new byte[len];
        byte[] hexData = macData.toString().getBytes();
        dataBuf = AsciiHexCodec.decode(hexData, 0, hexData.length, false);

        spdev.getMac(60, dataBuf.length, dataBuf, macOutBuf, macMode);
        System.arraycopy(macOutBuf, 0, macBuf, 0, 8);

        Class macLogClass = ByteArrayLogger.appendBytes(macBuf, 8, new StringBuilder("计算MAC后的数据："), getClass(), this);
        HexLogger.log(macBuf, 8, new StringBuilder("Calculate the data after the MAC："), macLogClass);

        return HexUtil.toHex(macBuf, 0, 8);
    }

    @JavascriptInterface
    public String calcMACSM4ByArea(int area, int mkid, @NotNull String data, int mac_algorithm_mode) throws Exception {
        // 规则检测
        validateNull(data, "data");
        // Same mode rules as calcMACByArea with the SM4 loaders. Mode 3 uses macSM4(String, 57),
        // which hex-decodes the data, padding odd lengths, and folds 16-byte blocks.
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateMinNumber(mkid, "mkid", 1);
        validateMaxNumber(mkid, "mkid", 1000);
        if (!(mac_algorithm_mode == 0 || mac_algorithm_mode == 1 || mac_algorithm_mode == 2  || mac_algorithm_mode == 3 || mac_algorithm_mode == 4)) {
            Logger.exception(getClass(), new Exception("MAC加密模式错误"));
            Logger.exception(getClass(), new Exception("MAC encryption mode error"));
            throw new Exception("MAC encryption mode error");
        }

        if (!OwnerPermission(area, mkid, 4)) {
            Logger.error(getClass(), "用户非法，请添加owner列表");
            Logger.error(getClass(), "Users of illegal，please add the owner list");
            throw new Exception("Users of illegal，please add the owner list");
        }
        if (!LoadTakSM4OfArea(area, mkid)) {
            throw new Exception("Failed to load TAK");
        }

        if (mac_algorithm_mode == 3){
            byte[] output = null;
            try {
                output = macSM4(data, 57);
                return HexUtil.toHex(output,0,output.length);
            }catch (Exception e){
                e.printStackTrace();
                return null;
            }
        }

        if (mac_algorithm_mode == 4){
            mac_algorithm_mode = 3;
        }

        byte[] macOutBuf = new byte[16];
        byte[] macBuf = new byte[8];
        int len = LengthCalculator.lengthModulo(data, 2, data.length() / 2);
        byte[] dataBuf = new byte[len];
        byte[] hexData = data.toString().getBytes();
        dataBuf = AsciiHexCodec.decode(hexData, 0, hexData.length, false);

        // The hardware path still uses index 60 and returns the first 8 of 16 output bytes.
        spdev.getMac(60, dataBuf.length, dataBuf, macOutBuf, mac_algorithm_mode);
        System.arraycopy(macOutBuf, 0, macBuf, 0, 8);

        Class macLogClass = ByteArrayLogger.appendBytes(macBuf, 8, new StringBuilder("计算MAC后的数据："), getClass(), this);
        HexLogger.log(macBuf, 8, new StringBuilder("Calculate the data after the MAC："), macLogClass);

        return HexUtil.toHex(macBuf, 0, 8);
    }

    /**
     * 根据公钥模 公钥指数 封装公钥
     *
     * @param modulus
     * @param exponent
     * @return
     */
    public byte[] covertPublicKey(String modulus, String exponent) {
        // Hex strings are parsed with radix 16; non-hex text throws NumberFormatException out of
        // this method. Example: exponent "010001" parses to 65537. Returns the X.509 encoding, or
        // null when the key factory fails.
        BigInteger modulusBigInt = new BigInteger(modulus, 16);
        BigInteger exponentBigInt = new BigInteger(exponent, 16);

        KeyFactory keyFactory = null;
        try {
            keyFactory = KeyFactory.getInstance("RSA");
            RSAPublicKey key = (RSAPublicKey) keyFactory.generatePublic(new RSAPublicKeySpec(modulusBigInt, exponentBigInt));
            return key.getEncoded();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }
        return null;
    }

    @JavascriptInterface
    public byte[] decryptByRsaPri(int keyIdx, @NotNull byte[] bufIn) {
        // Uses the type 18 private key at keyIdx (0..20). Any exception, including a failed range
        // check, is printed and gives null.
        try {
            validateMinNumber(keyIdx, "rsa index", 0);
            validateMaxNumber(keyIdx, "rsa index", 20);
            bufIn = decryptByRSA(getPrivateKey(KeyTools.GetKeyBytes(keyIdx, 18)), bufIn);
            return bufIn;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 解密密文并载入保护密钥到方案区
    @JavascriptInterface
    public boolean decryptByRsaPriAndLoadProtectKeyByArea(int keyIdx, byte[] encData, int area) throws Exception {
        // The whole RSA plaintext becomes the TLK, hex-encoded, for loadProtectKeyByArea. Only
        // lower bounds are checked here; loadProtectKeyByArea enforces area 1..60, and a keyIdx
        // over 20 makes decryptByRsaPri return null, so validateNull throws.
        boolean ret = false;

        Logger.debug(getClass(), "decryptByRsaPriAndLoadProtectKeyByArea");
        LogHelper.logAppended(new StringBuilder("rsaIndex=").append(keyIdx).append(" encryptedData=").append(HexUtil.toHex(encData, 0, encData.length)).append(" area="), area, getClass());
        validateMinNumber(keyIdx, "rsa index", 0);
        validateMinNumber(area, "area", 0);
        validateNull(encData, "encryptedData");
        byte[] decData = decryptByRsaPri(keyIdx, encData);
        validateNull(decData, "decryptByRsaPri data");
        Logger.debug(getClass(), "decData=***");

        // The decrypted length is kept as is, so the TLK length equals the RSA plaintext length.
        ret = loadProtectKeyByArea(area, HexUtil.toHex(decData, 0, decData.length));
        return ret;
    }

    @JavascriptInterface
    public byte[] decryptByRsaPub(int keyIdx, @NotNull byte[] bufIn) {
        // Uses the type 17 public key at keyIdx for decryption; errors give null as in
        // decryptByRsaPri.
        try {
            validateMinNumber(keyIdx, "rsa index", 0);
            validateMaxNumber(keyIdx, "rsa index", 20);
            bufIn = decryptByRSA(getPublicKey(KeyTools.GetKeyBytes(keyIdx, 17)), bufIn);
            return bufIn;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

	@JavascriptInterface
	public boolean deleteKeyOwner(int area, int mkIndex, int keyType, @NotNull String owner) throws Exception {
		// Removing a name that is not in the list still saves the list unchanged; with no stored
		// list nothing is saved. Returns true whenever no exception is thrown.
		validateNull(owner, "ownerPackName");
		validateMinNumber(area, "area", 1);
		validateMaxNumber(area, "area", 60);
		validateMinNumber(mkIndex, "mkid", 1);
		validateMaxNumber(mkIndex, "mkid", 1000);
		validateInclude(keyType,"keyType", HexUtils.KEY_TYPES);
		int keyIndex = getKeyIndex(area, keyType, mkIndex);
		List list = KeyTools.GetKeyOwnerStringList(keyIndex, keyType);
		if (list != null) {
			Logger.logInfo(getClass(), "删除之前的owner " + list.toString());
			Logger.logInfo(getClass(), "Delete the previous owner " + list.toString());
			list.remove(owner);
			Logger.logInfo(getClass(), "删除之后的owner " + list.toString());
			Logger.logInfo(getClass(), "The owner after the deletion " + list.toString());
			KeyTools.SaveKeyOwner(keyIndex, keyType, list);
		}
		return true;
	}

	@JavascriptInterface
	public String encryptData(int desType, @NotNull String data) throws Exception {
		// Maps desType 1..5 to key indexes 10, 6, 11, 9 and 12 and encrypts with calDes mode 1.
		// mac(byte[]) relies on case 3 and loadMainKeyWithKcv on case 5. calDes's return code is
		// not checked, so the output buffer is returned whatever it reported.
		validateW9110();
		if (data == null) {
			throw new Exception("Data should not be null");
		}
		byte[] lengthBuffer = new byte[LengthCalculator.lengthModulo(data, 2, data.length() / 2)];
		byte[] bcdData = HexUtil.hexToBytes(data, data.length());
		HexLogger.logHex(bcdData, bcdData.length, new StringBuilder("bcdData[").append(bcdData.length).append("] :"), getClass());
		byte[] desData = new byte[bcdData.length];
		switch (desType) {
			case 1:
				spdev.calDes(10, bcdData.length, bcdData, desData, 1);
				break;
			case 2:
				spdev.calDes(6, bcdData.length, bcdData, desData, 1);
				break;
			case 3:
				spdev.calDes(11, bcdData.length, bcdData, desData, 1);
				break;
			case 4:
				spdev.calDes(9, bcdData.length, bcdData, desData, 1);
				break;
			case 5:
				spdev.calDes(12, bcdData.length, bcdData, desData, 1);
				break;
			default:
				throw new Exception("KeyType does not exist");
		}
		// The result is hex text from bytesToString of the full output buffer, which has the same
		// length as the decoded input.
		Class logClass = ByteArrayLogger.appendBytes(desData, desData.length, new StringBuilder("加密后的数据:"), getClass(), this);
		HexLogger.logHex(desData, desData.length, new StringBuilder("Encrypted data:"), logClass);
		return HexUtil.bytesToString(desData, 0, desData.length);
	}

	@JavascriptInterface
	public String decryptData(int desType, @NotNull String data) throws Exception {
		// Same index mapping with mode 0, except desType 1 is refused. loadMainKeyWithKcv decrypts
		// its key with case 4, key index 9.
		validateW9110();
		if (data == null) {
			throw new Exception("Data should not be null");
		}
		byte[] lengthBuffer = new byte[LengthCalculator.lengthModulo(data, 2, data.length() / 2)];
		byte[] bcdData = HexUtil.hexToBytes(data, data.length());
		HexLogger.logHex(bcdData, bcdData.length, new StringBuilder("bcdData[").append(bcdData.length).append("] :"), getClass());
		byte[] desData = new byte[bcdData.length];
		switch (desType) {
			case 1:
				throw new Exception("KeyType.PIN_KEY cannot be used to decrypt");
			case 2:
				spdev.calDes(6, bcdData.length, bcdData, desData, 0);
				break;
			case 3:
				spdev.calDes(11, bcdData.length, bcdData, desData, 0);
				break;
			case 4:
				spdev.calDes(9, bcdData.length, bcdData, desData, 0);
				break;
			case 5:
				spdev.calDes(12, bcdData.length, bcdData, desData, 0);
				break;
			default:
				throw new Exception("KeyType does not exist");
		}
		// The decrypted bytes are logged both as text and as hex before being returned as hex.
		Logger.logInfo(getClass(), "解密后的数据:".concat(new String(desData)));
		Logger.logInfo(getClass(), "Decryption data:".concat(new String(desData)));
		Logger.logInfo(getClass(), HexUtil.toHexString(desData, desData.length));
		return HexUtil.bytesToString(desData, 0, desData.length);
	}

	public String encryptDataBySnKey(@NotNull String data) throws Exception {
		byte[] lengthBuffer = new byte[LengthCalculator.lengthModulo(data, 2, data.length() / 2)];
		// Encrypts with key index 64, where loadSnk and loadSnKey place the serial-number key; the
		// return code is only logged. macSM4(byte[]) calls this twice per MAC.
		byte[] bcdData = HexUtil.hexToBytes(data, data.length());
		HexLogger.logHex(bcdData, bcdData.length, new StringBuilder("bcdData[").append(bcdData.length).append("] :"), getClass());
		byte[] desData = new byte[bcdData.length];
		int ret = spdev.calDes(64, bcdData.length, bcdData, desData, 1);
		LogUtil.log("The encrypted return value is ", ret,
				IntLogger.logInt("加密返回值为 ", ret, getClass(), this));
		return HexUtil.bytesToString(desData, 0, desData.length);
	}

	@JavascriptInterface
	public byte[] encrypByRsaPri(int area, @NotNull byte[] data) {
		// The index is range-checked as an RSA index (0..20) despite the parameter name; errors
		// give null.
		try {
			validateMinNumber(area, "rsa index", 0);
			validateMaxNumber(area, "rsa index", 20);
			byte[] legalKey = KeyTools.GetKeyBytes(area, 18);
			PrivateKey privateKey = getPrivateKey(legalKey);
			return encryptByRSA(privateKey, data);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@JavascriptInterface
	public byte[] encrypByRsaPub(int area, @NotNull byte[] data) {
		// Encrypts with the type 17 public key at that index; errors give null.
		try {
			validateMinNumber(area, "rsa index", 0);
			validateMaxNumber(area, "rsa index", 20);
			byte[] legalKey = KeyTools.GetKeyBytes(area, 17);
			PublicKey publicKey = getPublicKey(legalKey);
			return encryptByRSA(publicKey, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public String encryptDataCBCByArea(int area, int mkid, int keyType, @NotNull String data, @NotNull String iv) throws Exception {
		// XORs the data with the 16-hex-character IV through BlockCipherUtil.xorWithIv before
		// encrypting with calDes mode 3; decryptDataCBCByArea applies the same XOR after
		// decrypting with mode 2. keyType 1, 2, 3 and 6 pick the key loaded into index 58, 56, 57
		// or 55. A failed load or a non-zero calDes result returns null.
		validateNull(data, "data");
		validateMinNumber(area, "area", 1);
		validateMaxNumber(area, "area", 60);
		validateMinNumber(mkid, "mkid", 1);
		validateMaxNumber(mkid, "mkid", 1000);
		validateEqual(iv.length(), "iv", 16);
		// Requires at least 16 hex characters, i.e. one 8-byte block; shorter data throws.
		validateMinNumber(data.length(), "data", 16);
		// The owner check receives the keyType value as given; it is not translated to the storage
		// type that the loaders use when adding owners.
		if (!OwnerPermission(area, mkid, keyType)) {
			Logger.logError(getClass(), "用户非法，请添加owner列表");
			Logger.logError(getClass(), "Users of illegal，please add the owner list");
			throw new Exception("Users of illegal，please add the owner list");
		}
		byte[] lengthBuffer = new byte[LengthCalculator.lengthModulo(data, 2, data.length() / 2)];
		byte[] bcdData = BlockCipherUtil.xorWithIv(HexUtil.hexToBytes(data, data.length()), HexUtil.hexToBytes(iv, iv.length()), 8);
		HexLogger.logHex(bcdData, bcdData.length, new StringBuilder("bcdData[").append(bcdData.length).append("] :"), getClass());
		byte[] desData = new byte[bcdData.length];
		int ret;
		switch (keyType) {
			case 1:
				if (!LoadTpkOfArea(area, mkid)) return null;
				ret = spdev.calDes(58, bcdData.length, bcdData, desData, 3);
				break;
			case 2:
				if (!LoadTekOfArea(area, mkid)) return null;
				ret = spdev.calDes(56, bcdData.length, bcdData, desData, 3);
				break;
			case 3:
				if (!LoadTakOfArea(area, mkid)) return null;
				ret = spdev.calDes(57, bcdData.length, bcdData, desData, 3);
				break;
			case 6:
				if (!LoadTdkOfAreaWithoutEnc(area, mkid)) return null;
				ret = spdev.calDes(55, bcdData.length, bcdData, desData, 3);
				break;
			default:
				throw new Exception("KeyType does not exist");
		}
		LogUtil.log("encryptDataCBCByArea ret:", ret, getClass());
		if (ret == 0) {
			Class logClass = ByteArrayLogger.appendBytes(desData, desData.length, new StringBuilder("加密后的数据:"), getClass(), this);
			HexLogger.logHex(desData, desData.length, new StringBuilder("Encrypted data:"), logClass);
			return HexUtil.bytesToString(desData, 0, desData.length);
		}
		return null;
	}

	public String decryptDataCBCByArea(int area, int mkid, int keyType, @NotNull String data, @NotNull String iv) throws Exception {
		// Mirror of encryptDataCBCByArea: decrypt with mode 2 first, then XOR the output with the
		// IV. keyType 1 is refused because only the encrypt side uses the PIN slot.
		validateNull(data, "data");
		validateMinNumber(area, "area", 1);
		validateMaxNumber(area, "area", 60);
		validateMinNumber(mkid, "mkid", 1);
		validateMaxNumber(mkid, "mkid", 1000);
		validateEqual(iv.length(), "iv", 16);
		validateMinNumber(data.length(), "data", 16);
		if (!OwnerPermission(area, mkid, keyType)) {
			Logger.logError(getClass(), "用户非法，请添加owner列表");
			Logger.logError(getClass(), "Users of illegal，please add the owner list");
			throw new Exception("Users of illegal，please add the owner list");
		}
		byte[] lengthBuffer = new byte[LengthCalculator.lengthModulo(data, 2, data.length() / 2)];
		byte[] bcdData = HexUtil.hexToBytes(data, data.length());
		HexLogger.logHex(bcdData, bcdData.length, new StringBuilder("bcdData[").append(bcdData.length).append("] :"), getClass());
		byte[] desData = new byte[bcdData.length];
		int ret;
		switch (keyType) {
			case 1:
				throw new Exception("KeyType.PIN_KEY cannot be used to decrypt");
			case 2:
				if (!LoadTekOfArea(area, mkid)) return null;
				ret = spdev.calDes(56, bcdData.length, bcdData, desData, 2);
				break;
			case 3:
				if (!LoadTakOfArea(area, mkid)) return null;
				ret = spdev.calDes(57, bcdData.length, bcdData, desData, 2);
				break;
			case 6:
				if (!LoadTdkOfAreaWithoutEnc(area, mkid)) return null;
				ret = spdev.calDes(55, bcdData.length, bcdData, desData, 2);
				break;
			default:
				throw new Exception("KeyType does not exist");
		}
		LogUtil.log("decryptDataCBCByArea ret:", ret, getClass());
		if (ret == 0) {
			// The IV XOR is applied only after a successful decrypt; on failure null is returned
			// and the IV is not used.
			desData = BlockCipherUtil.xorWithIv(desData, HexUtil.hexToBytes(iv, iv.length()), 8);
			Logger.logInfo(getClass(), "解密后的数据:".concat(new String(desData)));
			Logger.logInfo(getClass(), "Decryption data:".concat(new String(desData)));
			Logger.logInfo(getClass(), HexUtil.toHexString(desData, desData.length));
			return HexUtil.bytesToString(desData, 0, desData.length);
		}
		return null;
	}

	@JavascriptInterface
	public String encryptDataSM4ByArea(int area, int mkid, int keyType, @NotNull String data) throws Exception {
		// SM4 variant: keyType 6 is not supported, each load failure throws instead of returning
		// null, and calDes's return code is not checked.
		validateNull(data, "data");
		validateMinNumber(area, "area", 1);
		validateMaxNumber(area, "area", 60);
		validateMinNumber(mkid, "mkid", 1);
		validateMaxNumber(mkid, "mkid", 1000);
		if (!OwnerPermission(area, mkid, keyType)) {
			Logger.logError(getClass(), "用户非法，请添加owner列表");
			Logger.logError(getClass(), "Users of illegal，please add the owner list");
			throw new Exception("Users of illegal，please add the owner list");
		}
		byte[] lengthBuffer = new byte[LengthCalculator.lengthModulo(data, 2, data.length() / 2)];
		byte[] bcdData = HexUtil.hexToBytes(data, data.length());
		HexLogger.logHex(bcdData, bcdData.length, new StringBuilder("bcdData[").append(bcdData.length).append("] :"), getClass());
		byte[] desData = new byte[bcdData.length];
		switch (keyType) {
			case 1:
				if (!LoadTpkSM4OfArea(area, mkid)) throw new Exception("Failed to load tpk");
				spdev.calDes(58, bcdData.length, bcdData, desData, 1);
				break;
			case 2:
				if (!LoadTekSM4OfArea(area, mkid)) throw new Exception("Failed to load tek");
				spdev.calDes(56, bcdData.length, bcdData, desData, 1);
				break;
			case 3:
				if (!LoadTakSM4OfArea(area, mkid)) throw new Exception("Failed to load tak");
				spdev.calDes(57, bcdData.length, bcdData, desData, 1);
				break;
			default:
				throw new Exception("KeyType does not exist");
		}
		Class logClass = ByteArrayLogger.appendBytes(desData, desData.length, new StringBuilder("加密后的数据:"), getClass(), this);
		HexLogger.logHex(desData, desData.length, new StringBuilder("Encrypted data:"), logClass);
		return HexUtil.bytesToString(desData, 0, desData.length);
	}

	@JavascriptInterface
	public String decryptDataSM4ByArea(int area, int mkid, int keyType, @NotNull String data) throws Exception {
		// SM4 decrypt: keyType 1 is refused, keyType 2 and 3 use indexes 56 and 57 after their SM4
		// load, and anything else throws.
		validateNull(data, "data");
		validateMinNumber(area, "area", 1);
		validateMaxNumber(area, "area", 60);
		validateMinNumber(mkid, "mkid", 1);
		validateMaxNumber(mkid, "mkid", 1000);
		if (!OwnerPermission(area, mkid, keyType)) {
			Logger.logError(getClass(), "用户非法，请添加owner列表");
			Logger.logError(getClass(), "Users of illegal，please add the owner list");
			throw new Exception("Users of illegal，please add the owner list");
		}
		byte[] lengthBuffer = new byte[LengthCalculator.lengthModulo(data, 2, data.length() / 2)];
		byte[] bcdData = HexUtil.hexToBytes(data, data.length());
		HexLogger.logHex(bcdData, bcdData.length, new StringBuilder("bcdData[").append(bcdData.length).append("] :"), getClass());
		byte[] desData = new byte[bcdData.length];
		switch (keyType) {
			case 1:
				throw new Exception("KeyType.PIN_KEY cannot be used to decrypt");
			case 2:
				if (!LoadTekSM4OfArea(area, mkid)) throw new Exception("Failed to load tek");
				spdev.calDes(56, bcdData.length, bcdData, desData, 0);
				break;
			case 3:
				if (!LoadTakSM4OfArea(area, mkid)) throw new Exception("Failed to load tak");
				spdev.calDes(57, bcdData.length, bcdData, desData, 0);
				break;
			default:
				throw new Exception("KeyType does not exist");
		}
		Logger.logInfo(getClass(), "解密后的数据:".concat(new String(desData)));
		Logger.logInfo(getClass(), "Decryption data:".concat(new String(desData)));
		Logger.logInfo(getClass(), HexUtil.toHexString(desData, desData.length));
		return HexUtil.bytesToString(desData, 0, desData.length);
	}

	@JavascriptInterface
	public String encryptDataByArea(int area, int mkid, int keyType, @NotNull String data) throws Exception {
		// keyType picks index 58, 56, 57 or 55 after loading the matching key through the cached
		// DES helpers. Returns null on a failed load or a non-zero calDes result.
		validateNull(data, "data");
		validateMinNumber(area, "area", 1);
		validateMaxNumber(area, "area", 60);
		validateMinNumber(mkid, "mkid", 1);
		validateMaxNumber(mkid, "mkid", 1000);
		if (!OwnerPermission(area, mkid, keyType)) {
			Logger.logError(getClass(), "用户非法，请添加owner列表");
			Logger.logError(getClass(), "Users of illegal，please add the owner list");
			throw new Exception("Users of illegal，please add the owner list");
		}
		byte[] lengthBuffer = new byte[LengthCalculator.lengthModulo(data, 2, data.length() / 2)];
		byte[] bcdData = HexUtil.hexToBytes(data, data.length());
		HexLogger.logHex(bcdData, bcdData.length, new StringBuilder("bcdData[").append(bcdData.length).append("] :"), getClass());
		byte[] desData = new byte[bcdData.length];
		int ret;
		switch (keyType) {
			case 1:
				if (!LoadTpkOfArea(area, mkid)) return null;
				ret = spdev.calDes(58, bcdData.length, bcdData, desData, 1);
				break;
			case 2:
				if (!LoadTekOfArea(area, mkid)) return null;
				ret = spdev.calDes(56, bcdData.length, bcdData, desData, 1);
				break;
			case 3:
				if (!LoadTakOfArea(area, mkid)) return null;
				ret = spdev.calDes(57, bcdData.length, bcdData, desData, 1);
				break;
			case 6:
				if (!LoadTdkOfAreaWithoutEnc(area, mkid)) return null;
				ret = spdev.calDes(55, bcdData.length, bcdData, desData, 1);
				break;
			default:
				throw new Exception("KeyType does not exist");
		}
		LogUtil.log("encryptDataByArea ret:", ret, getClass());
		if (ret == 0) {
			Class logClass = ByteArrayLogger.appendBytes(desData, desData.length, new StringBuilder("加密后的数据:"), getClass(), this);
			HexLogger.logHex(desData, desData.length, new StringBuilder("Encrypted data:"), logClass);
			return HexUtil.bytesToString(desData, 0, desData.length);
		}
		return null;
	}

	@JavascriptInterface
	public String decryptDataByindex(int keyIndex, @NotNull String data) throws Exception {
		// Decrypts at any caller-chosen key index with no owner check and no key load beforehand;
		// whatever that slot currently holds is used.
		validateW9110();
		if (data == null) {
			throw new Exception("Data should not be null");
		}
		byte[] lengthBuffer = new byte[LengthCalculator.lengthModulo(data, 2, data.length() / 2)];
		byte[] bcdData = HexUtil.hexToBytes(data, data.length());
		HexLogger.logHex(bcdData, bcdData.length, new StringBuilder("bcdData[").append(bcdData.length).append("] :"), getClass());
		byte[] desData = new byte[bcdData.length];
		spdev.calDes(keyIndex, bcdData.length, bcdData, desData, 0);
		Logger.logInfo(getClass(), "解密后的数据:".concat(new String(desData)));
		Logger.logInfo(getClass(), "Decryption data:".concat(new String(desData)));
		Logger.logInfo(getClass(), HexUtil.toHexString(desData, desData.length));
		return HexUtil.bytesToString(desData, 0, desData.length);
	}

	@JavascriptInterface
	public String decryptDataByArea(int area, int mkid, int keyType, @NotNull String data) throws Exception {
		// keyType 2, 3 and 6 decrypt with indexes 56, 57 and 55 after loading. keyType 1 is
		// refused and other types throw. Null comes back on a failed load or a non-zero calDes
		// result.
		validateNull(data, "data");
		validateMinNumber(area, "area", 1);
		validateMaxNumber(area, "area", 60);
		validateMinNumber(mkid, "mkid", 1);
		validateMaxNumber(mkid, "mkid", 1000);
		if (!OwnerPermission(area, mkid, keyType)) {
			Logger.logError(getClass(), "用户非法，请添加owner列表");
			Logger.logError(getClass(), "Users of illegal，please add the owner list");
			throw new Exception("Users of illegal，please add the owner list");
		}
		byte[] lengthBuffer = new byte[LengthCalculator.lengthModulo(data, 2, data.length() / 2)];
		byte[] bcdData = HexUtil.hexToBytes(data, data.length());
		HexLogger.logHex(bcdData, bcdData.length, new StringBuilder("bcdData[").append(bcdData.length).append("] :"), getClass());
		byte[] desData = new byte[bcdData.length];
		int ret;
		switch (keyType) {
			case 1:
				throw new Exception("KeyType.PIN_KEY cannot be used to decrypt");
			case 2:
				if (!LoadTekOfArea(area, mkid)) return null;
				ret = spdev.calDes(56, bcdData.length, bcdData, desData, 0);
				break;
			case 3:
				if (!LoadTakOfArea(area, mkid)) return null;
				ret = spdev.calDes(57, bcdData.length, bcdData, desData, 0);
				break;
			case 6:
				if (!LoadTdkOfAreaWithoutEnc(area, mkid)) return null;
				ret = spdev.calDes(55, bcdData.length, bcdData, desData, 0);
				break;
			default:
				throw new Exception("KeyType does not exist");
		}
		LogUtil.log("decryptDataByArea ret:", ret, getClass());
		if (ret == 0) {
			Logger.logInfo(getClass(), "解密后的数据:".concat(new String(desData)));
			Logger.logInfo(getClass(), "Decryption data:".concat(new String(desData)));
			Logger.logInfo(getClass(), HexUtil.toHexString(desData, desData.length));
			return HexUtil.bytesToString(desData, 0, desData.length);
		}
		return null;
	}

	@JavascriptInterface
	public boolean format() throws Exception {
		// Erases the PED and clears the persisted area and index so initKey restores nothing. Only
		// the erase result decides the return value. The in-memory cache fields keep their values.
		int ret = spdev.erase();
		PosConfig.getInstance().setKeyAreaIndex("");
		// Runs before deleteAllPersistFiles so the stored type 16 entry can still be read; the
		// notification mirrors the sensor receiver.
		if (KeyTools.GetKeyString(1, 16) != null) {
			try {
				validateSdkVersion("2.1.26_20170608");
				mPosSecManager.PedSetWriteKeyResult(1, 0);
			} catch (Exception e) {

			}
		}

		try {
			// Failures here are swallowed, so a true return only says the PED erase succeeded.
			KeyTools.deleteAllPersistFiles();
		} catch (Exception e) {

		}
		if (ret == 0) {
			Logger.debug(this.getClass(), "format() sucess");
			return true;
		}
		return false;
	}

	@JavascriptInterface
	public String getRandom(int length) throws Exception {

		// Logs the whole returned buffer but converts only the first length bytes to hex for the
		// result.
		PosByteArray random = spdev.getRandomArray(length);
		HexLogger.log(random.buffer, 0, random.buffer.length, new StringBuilder("获取随机数byte为："), this.getClass());
		HexLogger.log(random.buffer, 0, random.buffer.length, new StringBuilder("Get the random number byte is："), this.getClass());
		return HexUtil.toHex(random.buffer, 0, length);
	}

	@JavascriptInterface
	public String encryptMagTrack(@NotNull String data) throws Exception {
		// '=' becomes 'D', the decimal length is prefixed (left-padded by TlvUtil.leftPad to 4
		// places when over 50 characters), and zeros pad the text to a multiple of 16 characters.
		// The text is then converted to BCD and encrypted with key index 6. Example: a 9-character
		// track gets the prefix "9", a 37-character one "37".
		validateW9110();
		if (data == null) {
			throw new Exception("Data should not be null");
		}
		Logger.debug(this.getClass(), "TrackValue = " + new String(data));
		// A local facade is created for this call; the field spdev is shadowed.
		PosSecurityFacade spdev = new PosSecurityFacade();

		String srcData = data.replace('=', 'D');
		Logger.debug(this.getClass(), "等号替换为D以后的数据srcData" + srcData);
		Logger.debug(this.getClass(), "The equal sign is replaced by the data srcData after D " + srcData);
		int len = srcData.length();
		if (len > 50)
			srcData = (TlvUtil.leftPad(len + "", 4) + srcData);
		else
			srcData = (len + srcData);
		Logger.debug(this.getClass(), "len:" + len);
		Logger.debug(this.getClass(), "加长度以后的数据srcData" + srcData);
		Logger.debug(this.getClass(), "Add length to the data srcData " + srcData);
		// Example: "37" plus a 37-character track is 39 characters; 39 % 16 = 7, so 16 - 7 = 9
		// zeros are appended, giving 48 characters, which is 24 bytes.
		int Regx = srcData.length() % 16;
		if (Regx != 0) {
			// Appending 16 zeros and cutting back keeps exactly 16 - Regx of them.
			srcData = (srcData + "0000000000000000").substring(0, srcData.length() + 16 - Regx);
		}
		Logger.debug(this.getClass(), "补0以后的数据srcData" + srcData);
		Logger.debug(this.getClass(), "Data srcData after 0 " + srcData);
		byte[] srcDataByte = srcData.getBytes();
		byte[] bcdData = new byte[LengthCalculator.lengthModulo(srcData, 2, srcData.length() / 2)];
		bcdData = HexUtil.toBcd(srcData, srcData.length());

		HexDumpLogger.log(bcdData, bcdData.length, new StringBuilder("bcdData[").append(bcdData.length).append("] :"), getClass());
		byte[] receData = new byte[bcdData.length];
		// The output has the same length as the BCD input and is returned as hex.
		spdev.calDes(6, bcdData.length, bcdData, receData, 1);

		Logger.debug(this.getClass(), "磁道加密后的数据:" + new String(receData));
		Logger.debug(this.getClass(), "Data after the magnetic track is encrypted:" + new String(receData));
		Logger.debug(this.getClass(), HexUtil.toHexString(receData, receData.length));
		return HexUtil.toHex(receData, 0, receData.length);
	}

	@JavascriptInterface
	public String encryptMagTrackByArea(int areaIndex, int mkid, @NotNull String data) throws Exception {
		// Same track preparation as encryptMagTrack, but after an owner check on type 6 and a TEK
		// load, and the encryption uses index 56, where LoadTekOfArea writes its type 5 copy.
		validateNull(data, "data");
		validateMinNumber(areaIndex, "area", 1);
		validateMaxNumber(areaIndex, "area", 60);
		validateMinNumber(mkid, "mkid", 1);
		validateMaxNumber(mkid, "mkid", 1000);
		if (!OwnerPermission(areaIndex, mkid, 6)) {
			Logger.error(this.getClass(), "用户非法，请添加owner列表");
			Logger.error(this.getClass(), "Users of illegal，please add the owner list");
			throw new Exception("Users of illegal，please add the owner list");
		}

		if (!LoadTekOfArea(areaIndex, mkid)) {
			throw new Exception("Failed to load TEK");
		}

		Logger.debug(this.getClass(), "TrackValue = " + new String(data));
		PosSecurityFacade spdev = new PosSecurityFacade();

		String srcData = data.replace('=', 'D');
		Logger.debug(this.getClass(), "等号替换为D以后的数据srcData" + srcData);
		Logger.debug(this.getClass(), "The equal sign is replaced by the data srcData after D " + srcData);
		int len = srcData.length();
		if (len > 50)
			srcData = (TlvUtil.leftPad(len + "", 4) + srcData);
		else
			srcData = (len + srcData);
		Logger.debug(this.getClass(), "len:" + len);
		Logger.debug(this.getClass(), "加长度以后的数据srcData" + srcData);
		Logger.debug(this.getClass(), "Add length to the data srcData " + srcData);
		int Regx = srcData.length() % 16;
		if (Regx != 0) {
			srcData = (srcData + "0000000000000000").substring(0, srcData.length() + 16 - Regx);
		}
		Logger.debug(this.getClass(), "补0以后的数据srcData" + srcData);
		Logger.debug(this.getClass(), "Data srcData after 0 " + srcData);
		byte[] srcDataByte = srcData.getBytes();
		byte[] bcdData = new byte[LengthCalculator.lengthModulo(srcData, 2, srcData.length() / 2)];
		bcdData = HexUtil.toBcd(srcData, srcData.length());

		HexDumpLogger.log(bcdData, bcdData.length, new StringBuilder("bcdData[").append(bcdData.length).append("] :"), getClass());
		byte[] receData = new byte[bcdData.length];
		spdev.calDes(56, bcdData.length, bcdData, receData, 1);

		Logger.debug(this.getClass(), "磁道加密后的数据:" + new String(receData));
		Logger.debug(this.getClass(), "Data after the magnetic track is encrypted:" + new String(receData));
		Logger.debug(this.getClass(), HexUtil.toHexString(receData, receData.length));
		return HexUtil.toHex(receData, 0, receData.length);
	}

	@JavascriptInterface
	public String encryptMagTrackSM4ByArea(int areaIndex, int mkid, @NotNull String data) throws Exception {
		// No length prefix. An odd length gets one trailing "0" and the text is converted to BCD.
		// A 16-byte block pre-filled with 0xFF then receives the 16 bytes that end one byte before
		// the last, and only that block is encrypted with index 56.
		validateNull(data, "data");
		validateMinNumber(areaIndex, "area", 1);
		validateMaxNumber(areaIndex, "area", 60);
		validateMinNumber(mkid, "mkid", 1);
		validateMaxNumber(mkid, "mkid", 1000);

		if (!OwnerPermission(areaIndex, mkid, 6)) {
			Logger.error(this.getClass(), "用户非法，请添加owner列表");
			Logger.error(this.getClass(), "Users of illegal，please add the owner list");
			throw new Exception("Users of illegal，please add the owner list");
		}

		if (!LoadTekSM4OfArea(areaIndex, mkid)) {
			throw new Exception("Failed to load TEK");
		}

		Logger.debug(this.getClass(), "TrackValue = " + new String(data));

		PosSecurityFacade spdev = new PosSecurityFacade();

		String sourceData = data.replace('=', 'D');
		Logger.debug(this.getClass(), "等号替换为D以后的数据srcData" + sourceData);
		Logger.debug(this.getClass(), "The equal sign is replaced by the data srcData after D" + sourceData);
		int len = sourceData.length();
		if (len % 2 != 0) {
			len += 1;
			sourceData = sourceData + "0";
		}
		Logger.debug(this.getClass(), "len:" + len);
		Logger.debug(this.getClass(), "补0以后的数据srcData" + sourceData);
		Logger.debug(this.getClass(), "Data srcData after 0" + sourceData);
		byte[] srcDataByte = HexUtil.toBcd(sourceData, sourceData.length());
		HexDumpLogger.log(srcDataByte, srcDataByte.length, new StringBuilder("bcdData[").append(srcDataByte.length).append("] :"), getClass());
		byte[] track = new byte[16];
		HexUtil.fill(track, (byte) 0xFF, 16); // 先全置为ff
		// Example: 20 bytes give bytes 3..18. 10 bytes give bytes 0..8, and positions 9..15 stay
		// 0xFF.
		if (srcDataByte.length >= 17) {
			// 取(TrackDataCount-1)至前16个字节：16个字节
			System.arraycopy(srcDataByte, srcDataByte.length - 17, track, 0, 16);
		} else {
			// An empty track makes the copy length -1, and arraycopy throws.
			System.arraycopy(srcDataByte, 0, track, 0, srcDataByte.length - 1);
		}

		byte[] receData = new byte[16];
		HexLogger.log(track, 0, 16, new StringBuilder("enctrack "), this.getClass());
		// Exactly 16 bytes are encrypted, so the result is always 32 hex characters whatever the
		// track length.
		spdev.calDes(56, 16, track, receData, 1);
		HexLogger.log(receData, 0, 16, new StringBuilder("enCodeTrack "), this.getClass());

		return HexUtil.toHex(receData, 0, receData.length);
	}

	@JavascriptInterface
	public byte[] getCertificate(int certIndex) throws Exception {
		// 0x13 is type 19, the type storeCertificate saves under.
		validateMinNumber(certIndex, "certIndex", 0);
		validateMaxNumber(certIndex, "certIndex", 20);
		return KeyTools.GetKeyBytes(certIndex, 0x13);
	}

	@JavascriptInterface
	public int getKsnForNextTime(int areaIndex, PosByteArray ksn) {
		Logger.debug(this.getClass(), "进入getKsnForNextTime");
		// Passes the group index and output holder straight to the PED and returns its code.
		return mPosSecManager.PedGetDukptKsn(areaIndex, ksn);
	}

	public String getEncryptedUniqueCode(@NotNull String seed,
										 @NotNull String exInfo) throws Exception {
		// Loads the serial-number key into index 64 first, throwing if it is absent, then MACs the
		// fixed-up serial text plus exInfo with macSM4(String). The 8 ASCII bytes of the MAC
		// become the returned string. MAC failures are printed and give null.
		String encryptedUniqueCode = null;
		if (seed == null || exInfo == null) {
			Logger.error(this.getClass(), "getEncryptedUniqueCode数据不对");
			Logger.error(this.getClass(), "getEncryptedUniqueCode data is not correct");
			throw new Exception("getEncryptedUniqueCode data is not correct");
		}
		if (!loadSnk()) {
			throw new Exception("Load the sn key error");
		}
		// DeviceUtil.fixSerialNumber prepares the seed; exInfo is appended to its result as plain
		// text.
		String snCode = DeviceUtil.fixSerialNumber(seed);
		try {
			byte[] MAC = macSM4(snCode + exInfo);
			Logger.debug(this.getClass(),
					"计算MAC后的数据：" + HexUtil.toHexString(MAC, MAC.length));
			Logger.debug(this.getClass(),
					"Calculate the data after the MAC：" + HexUtil.toHexString(MAC, MAC.length));
			encryptedUniqueCode = new String(MAC);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encryptedUniqueCode;
	}

	@JavascriptInterface
	public void inputOfflinePin(@NotNull byte[] lengths, int timeout)
			throws Exception {

		// The listener is registered before the PED call so its verify callback is not missed.
		// Timeouts above 1000 are taken as milliseconds, 0..1000 as seconds, negatives as 300000
		// ms: 30 gives 30000, 5000 stays 5000, 1000 gives 1000000.
		mPosSecManager.registerListener(pinEventListener);
		ListenerLock = false;
		isDukptKey = false;
		String len = "";
		// Example: lengths {4, 6, 12} become "4,6,12", the comma-separated form the PED calls
		// take.
		for (int i = 0; i < lengths.length; i++) {
			len += lengths[i];
			if (i < lengths.length - 1) {
				len += ",";
			}
		}
		Logger.debug(this.getClass(), "设置长度为 " + len );
		Logger.debug(this.getClass(), "Set length to  "  + len );

		String log = "卡槽为 1";

		Logger.debug(this.getClass(), log);
		Logger.debug(this.getClass(), "The slot for 1");

		LogUtil.log("timeout ", timeout, this.getClass());
		int PedVerifyPlainPin = 0;
		if (timeout >= 0) {
			// PosConfig's pin verify type 1 selects the cipher verify call with PosConfig's
			// pinKey; any other type uses the plain verify call.
			if (PosConfig.getInstance().getPinVerifyType() == 1) {
				PedVerifyPlainPin = mPosSecManager.PedVerifyCipherPin(0, 0,
						timeout > 1000 ? timeout : timeout * 1000, len, PosConfig.getInstance().pinKey);
			} else {
				PedVerifyPlainPin = mPosSecManager.PedVerifyPlainPin(0, 0,
						timeout > 1000 ? timeout : timeout * 1000, len);
			}
		} else {
			if (PosConfig.getInstance().getPinVerifyType() == 1) {
				PedVerifyPlainPin = mPosSecManager.PedVerifyCipherPin(0, 0,
						300000, len, PosConfig.getInstance().pinKey);
			} else {
				PedVerifyPlainPin = mPosSecManager.PedVerifyPlainPin(0, 0,
						300000, len);
			}
		}
		LogUtil.log("PedVerifyPlainPin iRet = ", PedVerifyPlainPin,
				this.getClass());
	}
//在线密码输入
	@JavascriptInterface
	public void inputOnlinePin(@NotNull String panBlock, @NotNull byte[] lengths)
			throws Exception {
		// Uses PedGetPinBlock with first argument 1, key index 1 and a fixed 60000 timeout. It
		// also resets TlvUtil state and SpButtonNum, which the other entry methods leave alone.
		Logger.debug(this.getClass(), "进入inputOnlinePin");
		Logger.debug(this.getClass(), "Enter the inputOnlinePin");
		Logger.debug(this.getClass(), "panBlock为 " + panBlock);
		Logger.debug(this.getClass(), "PanBlock for " + panBlock);
		validateW9110();

		ListenerLock = false;
		isDukptKey = false;
		TlvUtil.reset();
		mPosSecManager.registerListener(pinEventListener);
		SpButtonNum = 0;
		String len = "";
		for (int i = 0; i < lengths.length; i++) {
			len += lengths[i];
			if (i < lengths.length - 1) {
				len += ",";
			}
		}
		Logger.debug(this.getClass(), "设置长度为 " + len );
		Logger.debug(this.getClass(), "Set length to " + len );

		Logger.debug(this.getClass(), "设置卡号为 " + mPosApp.deviceHelper.getCardNumber());
		Logger.debug(this.getClass(), "Set the card number as " + mPosApp.deviceHelper.getCardNumber());
		// Null becomes 16 zeros, and anything under 13 digits is left-padded with zeros to 16, so
		// the trimming below always has at least 13 characters. Example: "12345" becomes
		// "0000000000012345".
		if (panBlock == null) {
			panBlock = "0000000000000000";
		} else if (panBlock.length() < 13) {
			// The inner format builds a pattern such as "%011d" for 11 missing digits; formatting
			// 0 with it yields that many zeros.
			panBlock = String.format(String.format("%%0%dd", 16 - panBlock.length()), 0) + panBlock;
		}
		// StringUtil.trimRange picks the account digits, which are then left-padded to 16 ASCII
		// digits; bytes 16..23 of the 24-byte buffer stay zero.
		String cardNum = StringUtil.trimRange(panBlock, 1, panBlock.length() - 13);
		byte[] pan = new byte[24];
		int padLength = 16 - cardNum.length();
		for (int i = 0; i < padLength; i++) {
			cardNum = "0" + cardNum;
		}
		System.arraycopy(cardNum.getBytes(), 0, pan, 0, 16);
		byte[] filled = new byte[8];
		System.arraycopy(filled, 0, pan, 16, 8);

		int PedVerifyPlainPin = mPosSecManager.PedGetPinBlock(1, 1, 0,
				60000, pan, len);

		LogUtil.log("setPinLengthLimit iRet = ", PedVerifyPlainPin,
				this.getClass());
	}

	@JavascriptInterface
	public void inputOnlinePinByArea(int areaIndex, int mkid, @NotNull String panBlock, @NotNull byte[] lengths) throws Exception {
		// 60000 exceeds 1000, so the five-argument version keeps it unchanged as 60000 ms.
		inputOnlinePinByArea(areaIndex, mkid, 60000, panBlock, lengths);
	}

	@JavascriptInterface
	public String getTDKeyKcvStringByArea(int areaIndex, int mkid) {
		// The KCV request uses mode 0 with a length byte of 8 followed by 8 zero bytes. Returns
		// hex of kcv.len bytes, or null when the load fails or throws, or when the PED returns
		// non-zero.
		int ret = -1;
		byte[] temp = new byte[9];
		temp[0] = 8;
		PedKcvInfo info = new PedKcvInfo(0, temp);
		PosByteArray kcv = new PosByteArray();
		try {
			if (!LoadTekOfArea(areaIndex, mkid)) {
				return null;
			}
			ret = mPosSecManager.PedGetKcv(6, 59, info, kcv);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (ret != 0)
			return null;
		return HexUtil.toHex(kcv.buffer, 0, kcv.len);
	}

	@JavascriptInterface
	public byte[] getTDKeyKcvBytesByArea(int areaIndex, int mkid) {
		// Returns kcv.buffer whole rather than trimming it to kcv.len as the String variant does.
		int ret = -1;
		byte[] temp = new byte[9];
		temp[0] = 8;
		PedKcvInfo info = new PedKcvInfo(0, temp);
		PosByteArray kcv = new PosByteArray();
		try {
			if (!LoadTekOfArea(areaIndex, mkid)) {
				return null;
			}
			ret = mPosSecManager.PedGetKcv(6, 59, info, kcv);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (ret != 0)
			return null;
		return kcv.buffer;
	}

	public String getTDESKeyKcvStringByArea(int areaIndex, int mkid) {
		// Hex form of the type 5 index 55 KCV; null passes through.
		byte[] keyKcvArr = getTDESKeyKcvBytesByArea(areaIndex, mkid);
		if(keyKcvArr == null){
			return null;
		}
		return HexUtil.toHex(keyKcvArr, 0, keyKcvArr.length);
	}

	public byte[] getTDESKeyKcvBytesByArea(int areaIndex, int mkid) {
		// Reads type 5 index 55 after loading the plain type 5 key through the WithoutEnc cache.
		int ret = -1;
		byte[] temp = new byte[9];
		temp[0] = 8;
		PedKcvInfo info = new PedKcvInfo(0, temp);
		PosByteArray kcv = new PosByteArray();
		try {
			if (!LoadTdkOfAreaWithoutEnc(areaIndex, mkid)) {
				return null;
			}
			ret = mPosSecManager.PedGetKcv(5, 55, info, kcv);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (ret != 0) {
			return null;
		}
		return kcv.buffer;
	}

	@JavascriptInterface
	public byte[] getMacKeyKcvBytesByArea(int areaIndex, int mkid) {
		// The TAK load result is not checked; the KCV is read from type 4 index 60 either way. A
		// load exception is printed and leaves ret at -1, giving null.
		int ret = -1;
		byte[] temp = new byte[9];
		temp[0] = 8;
		PedKcvInfo info = new PedKcvInfo(0, temp);
		PosByteArray kcv = new PosByteArray();
		try {
			LoadTakOfArea(areaIndex, mkid);
			ret = mPosSecManager.PedGetKcv(4, 60, info, kcv);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (ret != 0)
			return null;
		return kcv.buffer;
	}

	@JavascriptInterface
	public String getMacKeyKcvStringByArea(int areaIndex, int mkid) {
		// String form of the same type 4 index 60 KCV, trimmed to kcv.len bytes.
		int ret = -1;
		byte[] temp = new byte[9];
		temp[0] = 8;
		PedKcvInfo info = new PedKcvInfo(0, temp);
		PosByteArray kcv = new PosByteArray();
		try {
			LoadTakOfArea(areaIndex, mkid);
			ret = mPosSecManager.PedGetKcv(4, 60, info, kcv);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (ret != 0)
			return null;
		return HexUtil.toHex(kcv.buffer, 0, kcv.len);
	}

	@JavascriptInterface
	public byte[] getPinKeyKcvBytesByArea(int areaIndex, int mkid) {
		// As with the MAC getters, the TPK load result is not checked before reading type 3 index
		// 63.
		int ret = -1;
		byte[] temp = new byte[9];
		temp[0] = 8;
		PedKcvInfo info = new PedKcvInfo(0, temp);
		PosByteArray kcv = new PosByteArray();
		try {
			LoadTpkOfArea(areaIndex, mkid);
			ret = mPosSecManager.PedGetKcv(3, 63, info, kcv);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (ret != 0)
			return null;
		return kcv.buffer;
	}

	@JavascriptInterface
	public String getPinKeyKcvStringByArea(int areaIndex, int mkid) {
		// String form of the type 3 index 63 KCV.
		int ret = -1;
		byte[] temp = new byte[9];
		temp[0] = 8;
		PedKcvInfo info = new PedKcvInfo(0, temp);
		PosByteArray kcv = new PosByteArray();
		try {
			LoadTpkOfArea(areaIndex, mkid);
			ret = mPosSecManager.PedGetKcv(3, 63, info, kcv);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (ret != 0)
			return null;
		return HexUtil.toHex(kcv.buffer, 0, kcv.len);
	}

	@JavascriptInterface
	public byte[] getProtectKeyKcvBytesByArea(int areaIndex) {
		// Reads type 2 index 61 after reloading the area's TLK; the load result is not checked.
		int ret = -1;
		byte[] temp = new byte[9];
		temp[0] = 8;
		PedKcvInfo info = new PedKcvInfo(0, temp);
		PosByteArray kcv = new PosByteArray();
		try {
			LoadTlkOfArea(areaIndex);
			ret = mPosSecManager.PedGetKcv(2, 61, info, kcv);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (ret != 0) {
			return null;
		}
		return kcv.buffer;
	}

	@JavascriptInterface
	public String getProtectKeyKcvStringByArea(int areaIndex) {
		// String form of the type 2 index 61 KCV.
		int ret = -1;
		byte[] temp = new byte[9];
		temp[0] = 8;
		PedKcvInfo info = new PedKcvInfo(0, temp);
		PosByteArray kcv = new PosByteArray();
		try {
			LoadTlkOfArea(areaIndex);
			ret = mPosSecManager.PedGetKcv(2, 61, info, kcv);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (ret != 0)
			return null;
		return HexUtil.toHex(kcv.buffer, 0, kcv.len);
	}

	@JavascriptInterface
	public byte[] getMainKeyKcvBytesByArea(int areaIndex, int mkid) {
		// Unlike the work-key getters, a failed TMK load returns null before the KCV is read from
		// type 2 index 62.
		int ret = -1;
		byte[] temp = new byte[9];
		temp[0] = 8;
		PedKcvInfo info = new PedKcvInfo(0, temp);
		PosByteArray kcv = new PosByteArray();
		try {
			if (!LoadTmkOfArea(areaIndex, mkid)) {
				return null;
			}
			ret = mPosSecManager.PedGetKcv(2, 62, info, kcv);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (ret != 0)
			return null;
		return kcv.buffer;
	}

	@JavascriptInterface
	public String getMainKeyKcvStringByArea(int areaIndex, int mkid) {
		// String form of the type 2 index 62 KCV.
		int ret = -1;
		byte[] temp = new byte[9];
		temp[0] = 8;
		PedKcvInfo info = new PedKcvInfo(0, temp);
		PosByteArray kcv = new PosByteArray();
		try {
			if (!LoadTmkOfArea(areaIndex, mkid)) {
				return null;
			}
			ret = mPosSecManager.PedGetKcv(2, 62, info, kcv);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (ret != 0)
			return null;
		return HexUtil.toHex(kcv.buffer, 0, kcv.len);
	}

	@JavascriptInterface
	public byte[] getRsaPublicKey(int index) {
		// Returns the stored type 17 bytes as saved, so the X.509 encoding from
		// GenerateRsaKeyPair, or whatever loadRsaPublicKey was given.
		try {
			validateMinNumber(index, "rsa index", 0);
			validateMaxNumber(index, "rsa index", 20);
			return KeyTools.GetKeyBytes(index, 17);
		}catch (Exception ex){
			ex.printStackTrace();
		}
		return null;
	}

    @android.webkit.JavascriptInterface
    public void inputOnlinePinDukpt(int grpid, int fmt, int timeout, @NonNull String panBlock, @NonNull byte[] lenLimit) throws Exception {
        // The timeout is always multiplied by 1000, i.e. read as seconds, unlike the area methods.
        // grpid and fmt go straight to PedGetPinBlock with first argument 2.
        Logger.info(getClass(), "进入inputOnlinePinDukpt");
        TaggedLog.logWithTag("panBlock ", panBlock,
                IntLogger.logInt("timeout ", timeout, IntLogger.logInt("fmt ", fmt, IntLogger.logInt("grpid ", grpid, getClass(), this), this), this));
        validateNull(lenLimit,"lenLimit");

        ListenerLock = false;
        // Makes onPedPinBlockRet pass the PED's pin block through unchanged.
        isDukptKey = true;
        HexDumpLogger.log(lenLimit, 0, lenLimit.length, new StringBuilder("lenLimit "), getClass());
        mPosSecManager.registerListener(pinEventListener);
        String lenstr = "";
        for (int i = 0; i < lenLimit.length; ++i) {
            lenstr = lenstr + lenLimit[i];
            if (i < lenLimit.length - 1) {
                lenstr = lenstr + ",";
            }
        }
        if (panBlock == null) {
            panBlock = "0000000000000000";
        } else if (panBlock.length() < 13) {
            // Example: "12345" needs 11 zeros; "%0" + 11 + "d" formats 0 as "00000000000".
            panBlock = String.format("%0" + (16 - panBlock.length()) + "d", 0) + panBlock;
        }
        // PAN buffer: 16 ASCII digits, left-padded with '0', followed by 8 zero bytes
        panBlock = StringUtil.trimRange(panBlock, 1, panBlock.length() - 13);
        byte[] formatpin = new byte[24];
        int panlen = panBlock.length();
        for (int i = 0; i < 16 - panlen; ++i) {
            panBlock = MessageFormatter.padLeft("0", panBlock);
        }
        System.arraycopy(panBlock.getBytes(), 0, formatpin, 0, 16);
        System.arraycopy(new byte[8], 0, formatpin, 16, 8);
        // A timeout over about 2.1 million seconds overflows the int multiplication.
        int ret = mPosSecManager.PedGetPinBlock(2, grpid, fmt, timeout * 1000, formatpin, lenstr);
        LogUtil.log("PedGetPinBlock iRet = ",ret,getClass());
    }

    @android.webkit.JavascriptInterface
    public void inputOnlinePinSM4ByArea(int area, int index, @NonNull String panBlock, @NonNull byte[] lenLimit) throws Exception {
        inputOnlinePinSM4ByArea(area, index, 60000, panBlock, lenLimit);
    }

    @android.webkit.JavascriptInterface
    public boolean loadDukptEncTIK(int grpid, @NonNull String tik, @NonNull String ksn, String kcv) throws Exception {
        // Writes the key with PedWriteTIK's second argument 1 (the plain loaders use 0). On
        // success it stores "havetlk&<tik>&<ksn>" as type 21 under area 1 and the group index.
        // grpid is not range-checked before the PED write; getKeyIndex's 1..1000 check only runs
        // afterwards.
        Logger.info(getClass(), "loadDukptEncTIK");
        validateNull(tik, "tik");
        validateNull(ksn, "ksn");
        byte[] tikv = HexUtil.toBytes(tik, tik.length());
        // Both 8 and 16 byte keys are accepted; other decoded lengths throw before the PED is
        // touched.
        if (tikv.length != 8 && tikv.length != 16) {
            throw new Exception("tikvalue length error，must be 8 or 16");
        } else {
            Logger.info(getClass(), "loadDukptEncTIK: tik length = " + tikv.length);
            byte[] ksnv = HexUtil.toBytes(ksn, ksn.length());
            PedKcvInfo kcvInfo = new PedKcvInfo();
            kcvInfo.checkMode = 0;
            kcvInfo.checkBuf = new byte[5];
            int ret;
            if (kcv == null) {
                Logger.info(getClass(), "不校验kcv");
                Logger.info(getClass(), "Don't check KCV");
                ret = mPosSecManager.PedWriteTIK(grpid, 1, tikv.length, tikv, ksnv, kcvInfo);
                LogUtil.log("ret = ",ret,getClass());
            } else {
                Logger.info(getClass(), "校验kcv");
                Logger.info(getClass(), "Check KCV");
                // Check mode 1 with a buffer of one length byte followed by the KCV bytes; without
                // a KCV, mode 0 with an empty 5-byte buffer is used.
                kcvInfo.checkMode = 1;
                byte[] m_kcv = HexUtil.toBytes(kcv, kcv.length());
                kcvInfo.checkBuf = new byte[m_kcv.length + 1];
                kcvInfo.checkBuf[0] = ((byte) m_kcv.length);
                System.arraycopy(m_kcv, 0, kcvInfo.checkBuf, 1, m_kcv.length);
                ret = mPosSecManager.PedWriteTIK(grpid, 1, tikv.length, tikv, ksnv, kcvInfo);
                LogUtil.log("ret = ",ret,getClass());
            }

            if (ret == 0) {
                int index = getKeyIndex(1, 21, grpid);
                // The stored text records the key and KSN but has no reader in this class.
                return KeyTools.SaveKey(index, 21, "havetlk&" + tik + "&" + ksn);
            } else {
                return false;
            }
        }
    }

    @android.webkit.JavascriptInterface
    public boolean loadDukptTIK(int grpid, @NonNull String tik, @NonNull String ksn, String kcv) throws Exception {
        // grpid must be 1..40. The stored text is "<tik>&<ksn>" without the havetlk prefix, under
        // type 21 for area 1.
        validateNull(tik, "tik");
        validateNull(ksn, "ksn");
        validateMinNumber(grpid, "grpid", 1);
        validateMaxNumber(grpid, "grpid", 40);
        byte[] tikv = HexUtil.toBytes(tik, tik.length());
        if (tikv.length != 8 && tikv.length != 16) {
            throw new Exception("tikvalue length error，must be 8 or 16");
        } else {
            byte[] ksnv = HexUtil.toBytes(ksn, ksn.length());
            PedKcvInfo kcvInfo = new PedKcvInfo();
            kcvInfo.checkMode = 0;
            kcvInfo.checkBuf = new byte[5];
            int ret;
            if (kcv == null) {
                Logger.info(getClass(), "不校验kcv");
                Logger.info(getClass(), "Don't check KCV");
                ret = mPosSecManager.PedWriteTIK(grpid, 0, tikv.length, tikv, ksnv, kcvInfo);
                LogUtil.log("ret = ",ret,getClass());
            } else {
                Logger.info(getClass(), "校验kcv");
                Logger.info(getClass(), "Check KCV");
                kcvInfo.checkMode = 1;
                byte[] m_kcv = HexUtil.toBytes(kcv, kcv.length());
                kcvInfo.checkBuf = new byte[m_kcv.length + 1];
                kcvInfo.checkBuf[0] = ((byte) m_kcv.length);
                System.arraycopy(m_kcv, 0, kcvInfo.checkBuf, 1, m_kcv.length);
                ret = mPosSecManager.PedWriteTIK(grpid, 0, tikv.length, tikv, ksnv, kcvInfo);
                LogUtil.log("ret = ",ret,getClass());
            }

            if (ret == 0) {
                int index = this.getKeyIndex(1, 21, grpid);
                return KeyTools.SaveKey(index, 21, tik + "&" + ksn);
            } else {
                return false;
            }
        }
    }

    public boolean loadDukptTIKByBDK(int grpid, @NonNull byte[] bdk, @NonNull byte[] ksn) throws Exception {
        // Derives the 16-byte key with DukptBDK2IPEK and writes it without a KCV. Nothing is saved
        // to KeyTools, unlike the TIK loaders. A failed derivation returns false.
        validateNull(bdk, "tik");
        validateNull(ksn, "ksn");
        validateMinNumber(grpid, "grpid", 1);
        validateMaxNumber(grpid, "grpid", 40);
        if (bdk.length != 8 && bdk.length != 16) {
            throw new Exception("tikvalue length error，must be 8 or 16");
        } else {
            PedKcvInfo kcvInfo = new PedKcvInfo();
            kcvInfo.checkMode = 0;
            kcvInfo.checkBuf = new byte[5];

            byte[] ipek = DukptBDK2IPEK(bdk, ksn);
            if (ipek == null) {
                return false;
            }

            Logger.info(getClass(), "Don't check KCV");
            int ret = mPosSecManager.PedWriteTIK(grpid, 0, ipek.length, ipek, ksn, kcvInfo);
            LogUtil.log("ret = ",ret,getClass());

            return ret == 0;
        }
    }


    public boolean loadDukptTIKByRsaEnc(int prikeyindex, int grpid, @NonNull byte[] enctik, @NonNull byte[] ksn, byte[] kcv){
        // Decrypts enctik with the type 18 key at prikeyindex, then hands the raw bytes to the
        // byte[] loadDukptTIK. Any failure, including the RSA step returning null, gives false.
        byte[] tik = decryptByRsaPri(prikeyindex,enctik);
        if(tik == null){
            return false;
        }
        try {
            return loadDukptTIK(grpid,tik,ksn,kcv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @android.webkit.JavascriptInterface
    public boolean loadDukptTLK(@NonNull String tlk) throws Exception {
        // Writes the key in clear to type 1 index 1 and saves it as type 20 under index 1. The
        // byte[] overload compares with the same value written as 65223 (0xfec7).
        Logger.info(getClass(), "loadDukptTLK");
        validateNull(tlk, "tlk");

        byte[] tlkbytes = HexUtil.toBytes(tlk, tlk.length());
        byte[] buf = new byte[5];
        int ret = LoadKeyI(0, 0, 1, 1, tlkbytes.length, tlkbytes, 0, buf);
        LogUtil.log("loadDukptTLK [ret] = ",ret,getClass());
        if (ret == 0) {
            return KeyTools.SaveKey(1, 20, tlk);
        } else if (ret == 0xfec7) {
            Logger.info(getClass(), "原来设备存在TLK，准备执行format操作");
            Logger.info(getClass(), "The original device has TLK，prepare to perform the format operation");
            try {
                format();
            } catch (android.os.RemoteException e) {
                e.printStackTrace();
            }
            return loadDukptTLK(tlk);
        } else {
            return false;
        }
    }

    @android.webkit.JavascriptInterface
    public boolean loadMacKey(@NonNull String keyValue, String kcv) throws Exception {

        // Odd-length hex throws. A kcv, when given, must decode to at least 4 bytes, because
        // loadMacKeyBytes copies exactly 4.
        Logger.info(getClass(), "loadWorkKey");
        validateW9110();
        if (keyValue == null) {
            throw new Exception("KeyValue cannot be null");
        } else if (keyValue.length() % 2 > 0) {
            throw new Exception("The length of keyValue cannot be divisible by 2");
        } else if (kcv != null) {
            return loadMacKeyBytes(HexUtil.toBytes(keyValue, keyValue.length()), HexUtil.toBytes(kcv, kcv.length()));
        } else {
            return loadMacKeyBytes(HexUtil.toBytes(keyValue, keyValue.length()), null);
        }
    }

    @android.webkit.JavascriptInterface
    public boolean loadMacKeyByArea(int area, int index, @NonNull String keyValue, String kcv) throws Exception {

        // Loads the TMK first, then writes the TAK under slot 62 as type 4 index 60 and type 5
        // index 57, both with the same KCV (mode 1) or none (mode 0). The cache, owner list and
        // stored text are updated only after both writes succeed, and SaveKey's result is
        // returned.
        Logger.info(getClass(), "loadWorkKey");
        validateNull(keyValue, "keyValue");
        if (keyValue.length() % 2 > 0) {
            throw new Exception("The length of keyValue cannot be divisible by 2");
        }
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateMinNumber(index, "mkid", 1);
        validateMaxNumber(index, "mkid", 1000);

        if (LoadTmkOfArea(area,index)) {
            byte[] bufIn;
            byte[] bufB;
            if (kcv!=null) {
                bufIn = HexUtil.toBytes(keyValue, keyValue.length());
                bufB = HexUtil.toBytes(kcv, kcv.length());
                // The KCV bytes go in raw; LoadKey adds the length byte.
                if (LoadKey(2, 62, 4, 60, bufIn.length, bufIn, 1, bufB)) {
                    if (LoadKey(2, 62, 5, 57, bufIn.length, bufIn, 1, bufB)) {
                        // Marks the TAK bit; it only takes effect because LoadTmkOfArea just made
                        // this area and index the cached ones.
                        setAreaIndex(area,index,4);
                        // Adds the caller's cachedPinType as owner, so later OwnerPermission
                        // checks on type 4 pass for it.
                        addKeyOwner(area, index, 4, PosConfig.getInstance().cachedPinType);
                        return KeyTools.SaveKey(getKeyIndex(area, 4, index), 4, keyValue);
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                bufIn = HexUtil.toBytes(keyValue, keyValue.length());
                if (LoadKey(2, 62, 4, 60, bufIn.length, bufIn, 0, new byte[5])) {
                    if (LoadKey(2, 62, 5, 57, bufIn.length, bufIn, 0, new byte[5])) {
                        setAreaIndex(area,index,4);
                        addKeyOwner(area, index, 4, PosConfig.getInstance().cachedPinType);
                        return KeyTools.SaveKey(getKeyIndex(area, 4, index), 4, keyValue);
                    } else {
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

    @android.webkit.JavascriptInterface
    public boolean loadMacKeyBytes(@NonNull byte[] key, byte[] kcv) throws Exception {
        // Writes through writeTakWithKcvSlot with its first argument 1. A KCV becomes a 5-byte
        // buffer of length 4 plus the first 4 KCV bytes, so a shorter KCV makes arraycopy throw.
        Logger.info(getClass(), "loadMacKeyBytes");
        validateW9110();
        if (key == null) {
            throw new Exception("KeyValue should not be null");
        } else {
            int iRet;
            if (kcv != null) {
                byte[] bufchk = new byte[5];
                bufchk[0] = 4;
                System.arraycopy(kcv, 0, bufchk, 1, 4);
                LogUtil.log("loadWorkKey[bufIn] length:", key.length, getClass());
                HexLogger.log(bufchk, 5, new StringBuilder("loadWorkKey[bufchk]:"), getClass());
                iRet = spdev.writeTakWithKcvSlot(1, key, key.length, bufchk);
            } else {
                LogUtil.log("loadWorkKey[bufIn] length:", key.length, getClass());
                iRet = spdev.writeTakWithKcvSlot(1, key, key.length, null);
            }
            LogUtil.log("loadWorkKey[iRet]:",iRet,getClass());

            return iRet == 0;
        }
    }

    @android.webkit.JavascriptInterface
    public boolean loadMacKeyNotDecrpt(@NonNull String keyValue) throws Exception {
        // Writes the decoded bytes in clear with writeTakPlain; nothing is stored or cached.
        Logger.info(getClass(), "loadWorkKey");
        validateW9110();
        if (keyValue == null) {
            throw new Exception("KeyValue cannot be null");
        } else if (keyValue.length() % 2 > 0) {
            throw new Exception("The length of keyValue cannot be divisible by 2");
        } else {
            byte[] bufIn = HexUtil.toBytes(keyValue, keyValue.length());
            return spdev.writeTakPlain(bufIn, bufIn.length) == 0;
        }
    }

    @android.webkit.JavascriptInterface
    public boolean loadMacKeySM4ByArea(int area, int index, @NonNull String keyValue, String kcv) throws Exception {

        // SM4 counterpart: the same two writes through LoadKeySM4, owner added and text saved, but
        // no setAreaIndex call.
        Logger.info(getClass(), "loadWorkKey");
        validateNull(keyValue, "keyValue");
        if (keyValue.length() % 2 > 0) {
            throw new Exception("The length of keyValue cannot be divisible by 2");
        }
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateMinNumber(index, "mkid", 1);
        validateMaxNumber(index, "mkid", 1000);

        if (LoadTmkSM4OfArea(area,index)) {
            byte[] bufIn;
            byte[] bufB;
            if (kcv!=null) {
                bufIn = HexUtil.toBytes(keyValue, keyValue.length());
                bufB = HexUtil.toBytes(kcv, kcv.length());
                if (LoadKeySM4(2, 62, 4, 60, bufIn.length, bufIn, 1, bufB)) {
                    if (LoadKeySM4(2, 62, 5, 57, bufIn.length, bufIn, 1, bufB)) {
                        addKeyOwner(area, index, 4, PosConfig.getInstance().cachedPinType);
                        return KeyTools.SaveKey(getKeyIndex(area, 4, index), 4, keyValue);
                    }
                    return false;
                }
                return false;
            } else {
                bufIn = HexUtil.toBytes(keyValue, keyValue.length());
                if (LoadKeySM4(2, 62, 4, 60, bufIn.length, bufIn, 0, new byte[5])) {
                    if (LoadKeySM4(2, 62, 5, 57, bufIn.length, bufIn, 0, new byte[5])) {
                        addKeyOwner(area, index, 4, PosConfig.getInstance().cachedPinType);
                        return KeyTools.SaveKey(getKeyIndex(area, 4, index), 4, keyValue);
                    }
                    return false;
                }
                return false;
            }
        } else {
            return false;
        }
    }

    @android.webkit.JavascriptInterface
    public boolean loadMainKey(@NonNull String key) throws Exception {
        // Writes in clear to index 1 with writeTmkPlain and reports 0 or 2 through
        // SysSetWriteKeyResult, ignoring failures of that call. On success it writes an upload
        // record and broadcasts sTlk. Nothing is saved with SaveKey, so LoadTmkOfArea never
        // restores this key.
        int ret;
        Logger.info(getClass(), "loadMainKey");
        validateW9110();
        if(key == null) {
            throw new Exception("The key cannot be null");
        }else{
            byte[] bufOut = new byte[LengthCalculator.lengthModulo(key,2,key.length() / 2)];
            byte[] bufIn = HexUtil.toBytes(key, key.length());
            ret = spdev.writeTmkPlain(bufIn,1,bufIn.length);
            if (ret != 0) {
                Logger.info(getClass(), "Failed to load the primary key");
                try {
                    mPosSecManager.SysSetWriteKeyResult(2);
                }catch (Exception e) {
                }
                return false;
            }else{
                try {
                    mPosSecManager.SysSetWriteKeyResult(0);
                }catch (Exception e) {
                }
                // Upload record with kind 1 and type 2 and zero area and index, marking that this
                // key is not tied to an area.
                KeyTools.SaveUploadKeyFile(1,2,0,0,key,1);
                sTlk();
                return true;
            }
        }
    }

    @android.webkit.JavascriptInterface
    public boolean loadMainKeyByArea(int area,int index, @NonNull String key) throws Exception {
        // Writes the clear key to type 2 index 62, the slot the area helpers use. It marks the
        // cache, which clears the work-key bits and persists the area and index text, then saves
        // and uploads. Returns false when SaveKey fails even though the PED write succeeded. There
        // is no validateNull, so a null key throws at key.length().
        Logger.info(getClass(), "loadMainKeyByArea");
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateMinNumber(index, "index", 1);
        validateMaxNumber(index, "index", 1000);

        byte[] bufIn = HexUtil.toBytes(key, key.length());
        IntLogger.logInt("AIDL master key index is:", index,
                IntLogger.logInt("AIDL主密钥索引为:", index, getClass(), this), this);

        byte[] buf5 = new byte[5];
        if (LoadKey(0, 0, 2, 62, bufIn.length, bufIn, 0, buf5)) {
            try {
                mPosSecManager.SysSetWriteKeyResult(0);
            }catch (Exception e) {
            }
            // Marks the new TMK before saving, so the cache matches what the PED now holds
            // whatever SaveKey returns.
            setAreaIndex(area,index,2);
            if (KeyTools.SaveKey(getKeyIndex(area,2,index), 2, key)) {
                // Upload kind 3 carries the area and index, unlike loadMainKey(String) which
                // records zeros.
                KeyTools.SaveUploadKeyFile(3,2,area,index,key,1);
                sTlk();
                return true;
            }
        } else {
            try {
                mPosSecManager.SysSetWriteKeyResult(2);
            }catch (Exception e) {
            }
        }

        return false;
    }

    @android.webkit.JavascriptInterface
    public boolean loadMainKeySM4ByArea(int area,int index, @NonNull String key) throws Exception {
        // Requires 32 hex characters. Writes through LoadKeySM4 into type 2 index 62 with no cache
        // update, then saves and uploads with mark 2.
        Logger.info(getClass(), "loadMainKeySM4ByArea");
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateMinNumber(index, "index", 1);
        validateMaxNumber(index, "index", 1000);
        validateEqual(key.length(),"key.length()",32);

        byte[] bufIn = HexUtil.toBytes(key, key.length());
        IntLogger.logInt("AIDL master key index is:", index,
                IntLogger.logInt("AIDL主密钥索引为:", index, getClass(), this), this);

        byte[] buf5 = new byte[5];
        if (LoadKeySM4(0, 0, 2, 62, bufIn.length, bufIn, 0, buf5)) {
            try {
                mPosSecManager.SysSetWriteKeyResult(0);
            }catch (Exception e) {
            }
            if (KeyTools.SaveKey(getKeyIndex(area,2,index), 2, key)) {
                KeyTools.SaveUploadKeyFile(3,2,area,index,key,2);
                sTlk();
                return true;
            }
        } else {
            return false;
        }

        return false;
    }

    @android.webkit.JavascriptInterface
    public boolean loadMainKeyWithKcv(@NonNull String key, String kcv) throws Exception {
        // key is ciphertext: decryptData(4, key) decrypts it with index 9. With a KCV, the clear
        // key is written by writeKeyDefault12 and encryptData(5, ...) encrypts eight zero bytes
        // with index 12; the check passes when that hex result starts with kcv. Example: kcv
        // "A1B2C3" passes for a result "A1B2C3D4...". The comparison is case-sensitive.
        Logger.info(getClass(), "loadMainKeyWithKcv");

        validateW9110();
        if (key == null) {
            throw new Exception("Key should not be null");
        } else {
            String keyplain = decryptData(4, key);
            if (kcv != null) {
                byte[] bufTmp = new byte[LengthCalculator.lengthModulo(keyplain,2,keyplain.length() / 2)];
                byte[] bufIn = HexUtil.toBytes(keyplain, keyplain.length());
                spdev.writeKeyDefault12(bufIn, bufIn.length);
                Logger.info(getClass(), "将主密钥明文写入tmp密钥");
                Logger.info(getClass(), "Writes the master key to the TMP key");
                String kcvplain = encryptData(5, "0000000000000000");
                Logger.info(ClassStringLogger.logConcat("tmp密钥计算kcv为 = ", kcvplain, getClass(), this),
                        "TMP key calculates KCV = " + kcvplain);
                if (kcvplain.startsWith(kcv)) {
                    Logger.info(getClass(), "kcv比对正确");
                    Logger.info(getClass(), "KCV is correct");
                    // Only after the KCV matches is the clear key loaded into index 1 through
                    // loadMainKey.
                    return loadMainKey(keyplain);
                } else {
                    Logger.info(getClass(), "kcv比对错误");
                    Logger.info(getClass(), "KCV comparison error");
                    return false;
                }
            } else {
                Logger.info(getClass(), "kcv 为null,直接写入主密钥");
                Logger.info(getClass(), "KCV is null,write directly to the main key");
                return loadMainKey(keyplain);
            }
        }
    }

  /**
   * 增加主密钥
   *
   * @param area 密钥存储区域
   * @param tmkid 主密钥索引
   * @param key 主密钥密文
   */
  @android.webkit.JavascriptInterface
  public boolean loadMainKeyWithKcvByArea(int area, int tmkid, @NotNull String key, String kcv) throws Exception {
    // Loads the area's TLK first, ignoring the result, because the TMK ciphertext is decrypted
    // under index 61. Then LoadKey goes from type 2 index 61 to type 2 index 62, with the KCV
    // check when kcv is given. The stored text keeps the ciphertext as "havetlk&key&kcv" or
    // "havetlk&key", which LoadTmkOfArea later splits to reload it.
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
      // bufchk1 is built here but the raw kcvBytes are what LoadKey receives; LoadKey adds the
      // length byte itself.
      byte[] bufchk1 = new byte[kcvBytes.length + 1];
      bufchk1[0] = (byte) kcvBytes.length;
      System.arraycopy(kcvBytes, 0, bufchk1, 1, kcvBytes.length);
    }
    mk = HexUtil.hexToBytes(key, key.length());
    Logger.debug(IntLogger.logInt("AIDL master key index is:", tmkid, IntLogger.logInt("AIDL主密钥索引为:", tmkid, getClass(), this), this),("AIDL主密钥长度为:"+key.length()));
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
        // Cache and stored text change only after the PED accepted the ciphertext, and with a KCV
        // also the check.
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
  public boolean loadMainKeyWithKcvSM4ByArea(int area, int tmkid, @NotNull String key, String kcv) throws Exception {
    // SM4 counterpart: 32 hex characters required, the TLK reloaded through LoadTlkSM4OfArea, and
    // no setAreaIndex call.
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
    Logger.debug(IntLogger.logInt("AIDL master key index is:", tmkid, IntLogger.logInt("AIDL主密钥索引为:", tmkid, getClass(), this), this),("AIDL主密钥长度为:"+key.length()));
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
        // Stores the same havetlk forms, which LoadTmkSM4OfArea splits.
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
  public boolean loadPinKey(@NotNull String key, String kcv) throws Exception {
    // kcv must decode to at least 4 bytes; loadPinKeyBytes copies exactly 4.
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
  public boolean loadPinKeyByArea(int area, int tmkIdx, @NotNull String keyValue, String kcv) throws Exception {
    // Loads the TMK, then writes type 3 index 63 and type 5 index 58 under it with the same KCV or
    // none. Only after both succeed does it mark the cache, add cachedPinType as type 3 owner and
    // save the text.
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
  public boolean loadPinKeySM4ByArea(int area, int tmkIdx, @NotNull String keyValue, String kcv) throws Exception {
    // SM4 counterpart of loadPinKeyByArea without any cache update.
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
  public boolean loadPinKeyBytes(@NotNull byte[] keyValue, byte[] kcvValue) throws Exception {
    // Writes through writeTpkWithKcvSlot with first argument 1. A KCV becomes length byte 4 plus
    // its first 4 bytes.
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
  public boolean loadTDKey(@NotNull String keyValue, String kcv) throws Exception {
    // Odd-length hex throws; a KCV must decode to at least 4 bytes for loadTDKeyBytes.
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
  public boolean loadTDKeyByArea(int area, int tmkIdx, @NotNull String keyValue, String kcv) throws Exception {
    // Loads the TMK, then writes type 6 index 59 and type 5 index 56. Cache, type 6 owner and
    // stored text are updated only after both writes succeed.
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
  public boolean loadTDKeySM4ByArea(int area, int tmkIdx, @NotNull String keyValue, String kcv) throws Exception {
    // SM4 counterpart of loadTDKeyByArea without any cache update.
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
  public boolean loadTDKeyBytes(@NotNull byte[] keyValue, byte[] kcvValue) throws Exception {
    // Writes through writeTrkWithKcvSlot with first argument 1; a KCV becomes length byte 4 plus
    // its first 4 bytes.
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
  public boolean loadProtectKey(@NotNull String keyValue) throws Exception {
    // Writes through writeProtectKey rather than the area slot 61 path, and records an upload with
    // area 0. There is no SaveKey, so LoadTlkOfArea does not see this key.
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
  public boolean loadProtectKeyByArea(int area, @NotNull String keyValue) throws Exception {
    // Validates, then delegates to loadTlk, which writes index 61, resets the cache to this area's
    // TLK and stores it.
    Logger.debug(getClass(), "loadProtectKeyByArea");
    validateNull(keyValue,"keyValue");
    validateMinNumber(area,"area",1);
    validateMaxNumber(area,"area",60);
    return loadTlk(area,keyValue);
  }

  @android.webkit.JavascriptInterface
  public boolean loadProtectKeySM4ByArea(int area, @NotNull String keyValue) throws Exception {
    // SM4 keys are 16 bytes, hence 32 hex characters; delegates to loadTlkSM4, which leaves the
    // cache alone.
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
  public boolean loadTDKeyWithoutEncrypt(@NotNull byte[] keyValue) throws Exception {
    // Writes the bytes in clear through writeTakTypeFive with first argument 6; only the length is
    // logged.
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

  public boolean loadTDESKeyByAreaWithoutEncrypt(int area, int tmkIdx, @NotNull String keyValue) throws Exception {
    // Saves the type 5 text before writing it in clear to type 5 index 55, so the stored copy
    // remains even if the PED write fails. Failures of either step become false. On success only
    // the separate WithoutEnc cache is updated.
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
    // Stores the bytes as given under type 17. They must be X.509-encoded for getPublicKey to
    // parse them later, such as the output of covertPublicKey. Save failures are printed and give
    // false.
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

  public boolean loadSnKey(@NotNull String sn) throws Exception{
    // The hex length must be a multiple of 16 characters: 32 characters load a 16-byte key, and
    // null or an odd multiple throws. The key is loaded with LoadKeySM4 into type 6 index 64 and
    // saved as type 16 under index 1 only after the PED write succeeds.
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

        // Failures of the version check or the notification are ignored; res_add is already true.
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

    @JavascriptInterface
    public boolean loadWorkKey(int tmkId, int keyType, int keyId, @NonNull String keyValue, String kcv) throws Exception {
        // Odd-length hex returns false instead of throwing, unlike the other loaders.
        Logger.debug(this.getClass(), "loadWorkKey tmkid = " + tmkId + " keytype = " + keyType + " keyid = " + keyId + " kcv = " + kcv);
        validateW9110();
        if (keyValue == null) {
            throw new Exception("KeyValue cannot be null");
        } else if ((keyValue.length() % 2) > 0) {
            return false;
        }

        boolean ret;
        if (kcv != null) {
            ret = loadWorkKeyBytes(tmkId, keyType, keyId, HexUtil.hexStringToBytes(keyValue, keyValue.length()), HexUtil.hexStringToBytes(kcv, kcv.length()));//工作密钥
            return ret;
        } else {
            ret = loadWorkKeyBytes(tmkId, keyType, keyId, HexUtil.hexStringToBytes(keyValue, keyValue.length()), null);//工作密钥
            return ret;
        }
    }

    @JavascriptInterface
    public void removeRSAKey(int index) throws Exception {
        // Deletes the private key (type 18) before the public one (type 17) at the same index.
        validateMinNumber(index, "rsa index", 0);
        validateMaxNumber(index, "rsa index", 20);
        KeyTools.DeleteKey(index, 18);
        KeyTools.DeleteKey(index, 17);
    }

    @JavascriptInterface
    public void setOnPinInputListener(@NonNull PinpadListener emvPinpadListener) throws Exception {
        // Null throws. Both branches simply replace the listener, and the same listener serves
        // every later entry until replaced.
        Logger.debug(this.getClass(), "setOnPinInputListener---0");
        if (emvPinpadListener == null) {
            throw new Exception("The OnPinInputListener cannot be null");
        }

        if (pinpad_listener == null) {
            Logger.debug(this.getClass(), "pinpad_listener为空");
            Logger.debug(this.getClass(), "Pinpad_listener is empty");
            pinpad_listener = emvPinpadListener;
        } else {
            Logger.debug(this.getClass(), "pinpad_listener不为空");
            Logger.debug(this.getClass(), "Pinpad_listener isn't empty");
            pinpad_listener = emvPinpadListener;
        }
    }

    @JavascriptInterface
    public void setPinpadBeep(boolean flag) {
        // Only changes the beep extra of the system pin-service broadcast.
        beep = flag;
    }

    /**
     * 设置按键音
     */
    @JavascriptInterface
    public void setPinpadClickBeepAssert(@NonNull String pinpadClickBeepAssert) throws IOException {
        //将存放于assets的wav文件拷贝至sdcard中
        FileUtils.copyAssetToFile(androidContext, pinpadClickBeepAssert, "/sdcard/pinpadService/raw/", "beep.wav");
        // The asset is copied to a fixed path on external storage as beep.wav; the log reports
        // whether the file exists afterwards.
        Logger.debug(this.getClass(), "Click文件是否存在" + new File("/sdcard/pinpadService/raw/" + "beep.wav").exists());
        Logger.debug(this.getClass(), "Is it The Click file exists " + new File("/sdcard/pinpadService/raw/" + "beep.wav").exists());
    }

    /**
     * 设置软件键盘布局
     *
     * @param newPinpadLayout 键盘布局
     */
    public void setPinpadLayout(@NonNull byte[] newPinpadLayout) throws Exception {
        // Delegates with the cancel-button flag false.
        setPinpadLayout(newPinpadLayout, false);
    }

    @JavascriptInterface
    public void setPinpadMode(int mode) throws Exception {
        // Only 0 and 1 are accepted. The value is persisted in PosConfig so the next binder's
        // constructor reads it back.
        if (mode != 0 && mode != 1) {
            throw new Exception("The pinpad mode went wrong");
        } else {
            PosConfig.getInstance().setPinpadMode(mode);
            keyBoardMode = mode;
        }
    }

    /**
     * 设置按键音频
     */
    @JavascriptInterface
    public void setPinpadVoiceAssert(@NonNull String pinpadVoiceAssert) throws IOException {
        //将存放于assets的wav文件拷贝至sdcard中
        FileUtils.copyAssetToFile(androidContext, pinpadVoiceAssert, "/sdcard/pinpadService/raw/", "voice.wav");
        // Same copy as the click sound but to voice.wav.
        Logger.debug(this.getClass(), "Click文件是否存在" + new File("/sdcard/pinpadService/raw/" + "voice.wav").exists());
        Logger.debug(this.getClass(), "Is it The Click file exists " + new File("/sdcard/pinpadService/raw/" + "voice.wav").exists());
    }

    @JavascriptInterface
    public void setRsaAlgPaddingMode(@NonNull String algPaddingMode) throws Exception {
        // Takes effect for every later RSA encrypt or decrypt on this instance.
        validateNull(algPaddingMode, "alg and padding mode");
        AlgPaddingMode = algPaddingMode;
    }

    public byte[] signBySha256WithRsa(int rsaIndex, String content) throws Exception {
        // Signs the UTF-8 bytes of content with SHA256withRSA and the type 18 key. A missing or
        // unparsable key makes getPrivateKey return null, and initSign then fails.
        validateMinNumber(rsaIndex, "rsa index", 0);
        validateMaxNumber(rsaIndex, "rsa index", 20);
        Signature sign = Signature.getInstance("SHA256withRSA");
        sign.initSign(getPrivateKey(KeyTools.GetKeyBytes(rsaIndex, 18)));
        sign.update(content.getBytes("UTF-8"));
        return sign.sign();
    }

    @JavascriptInterface
    public boolean storeCertificate(int certIndex, @NonNull byte[] certData) throws Exception {
        // Certificates share the 0..20 index range and are stored as type 19, which getCertificate
        // reads back.
        validateMinNumber(certIndex, "certIndex", 0);
        validateMaxNumber(certIndex, "certIndex", 20);
        validateNull(certData, "certData");
        return KeyTools.SaveKey(certIndex, 19, certData);
    }

    public boolean verifySignBySha256WithRsa(int rsaIndex, byte[] sig, String content) throws Exception {
        // Verifies against the type 17 public key over the UTF-8 bytes of content; returns the
        // Signature verdict.
        validateMinNumber(rsaIndex, "rsa index", 0);
        validateMaxNumber(rsaIndex, "rsa index", 20);
        Signature sign = Signature.getInstance("SHA256withRSA");
        sign.initVerify(getPublicKey(KeyTools.GetKeyBytes(rsaIndex, 17)));
        sign.update(content.getBytes("UTF-8"));
        return sign.verify(sig);
    }

    public void inputOnlinePinByArea(int area, int mkId, int timeout, @NonNull String pan, @NonNull byte[] pinLens) throws Exception {
        // Timeout rules: 0 or less becomes 60000 ms, 1..999 is read as seconds, and 1000 or more
        // as milliseconds. So 30 gives 30000 and 1000 stays 1000. An owner or TPK failure also
        // sets the EMV online PIN result to -13 before throwing.
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateMinNumber(mkId, "mkid", 1);
        validateMaxNumber(mkId, "mkid", 1000);
        if (timeout <= 0) {
            timeout = 60000;//如果timeout小于等于0，则超时时间为默认的60s
        } else {
            if (timeout < 1000) {
                timeout = timeout * 1000;//小于1000时按秒计，换算为毫秒
            }
        }
        if (!OwnerPermission(area, mkId, 3)) {
            Logger.error(this.getClass(), "用户非法，请添加owner列表");
            Logger.error(this.getClass(), "Users of illegal，please add the owner list");
            PosEmvCoreManager.getDefault().EmvSetOnlinePinResult(-13);
            throw new Exception("Users of illegal，please add the owner list");
        }
        // Places the TPK at index 63 before either branch asks for a pin block with that index.
        if (!LoadTpkOfArea(area, mkId)) {
            PosEmvCoreManager.getDefault().EmvSetOnlinePinResult(-13);
            throw new Exception("Load TPK failure");
        }

        String keyLens = "";
        Logger.debug(this.getClass(), "进入inputOnlinePin");
        LogUtil.log("timeout: ", timeout, ClassStringLogger.logConcat("panBlock为 ", pan, this.getClass(), this));

        for (int i = 0; i < pinLens.length; i++) {
            keyLens = keyLens + pinLens[i];
            if (i < pinLens.length - 1) {
                keyLens = keyLens + ",";
            }
        }

        // When the system property reads "true", the request goes to the system pin service as a
        // broadcast and is answered through PinpadBroadcastReceiver on "recvpinblock".
        // pinEventListener is not registered on this path.
        if(TlvUtil.getProperty("ro.scan.ifpinpadservicesupport", "false").equals("true")){
            Logger.debug(this.getClass(),"存在系统pinpad服务！！使用系统服务");
            Logger.debug(this.getClass(),"Exist pinpad system service!Use system services");
            // A new receiver is created and registered on each call through this branch, bound to
            // the current pinpad_listener.
            pinpadBroadcastReceiver = new PinpadBroadcastReceiver(pinpad_listener,androidContext);
            androidContext.registerReceiver(pinpadBroadcastReceiver, new IntentFilter("recvpinblock"));
            Intent it = new Intent("startgetpinblock");
            it.putExtra("amount",PosConfig.getInstance().deviceHelper.getAmount());
            it.putExtra("panblock",pan);
            it.putExtra("timeout",String.valueOf(timeout));
            // tpkindex "63" matches where LoadTpkOfArea just wrote the key; the panblock extra
            // carries the caller's PAN text unchanged.
            it.putExtra("tpkindex",String.valueOf(63));
            it.putExtra("lenlimit",keyLens);
            it.putExtra("format","0");
            it.putExtra("beep",beep);
            androidContext.sendBroadcast(it);
            return ;
        }else{
            //设置按键事件并且获取Pinblock的值
            ListenerLock = false;
            // Local path: the same flag resets as the other entry methods before registering the
            // listener and calling the PED.
            isDukptKey = false;
            mPosSecManager.registerListener(pinEventListener);
            Logger.debug(ClassStringLogger.logConcat("Set length to ", keyLens, ClassStringLogger.logConcat("设置长度为 ", keyLens, this.getClass(), this), this), "设置卡号为 " + mPosApp.deviceHelper.getCardNumber());
            Logger.debug(this.getClass(), "Set the card number as " + mPosApp.deviceHelper.getCardNumber());

            String acctNum = pan;
            byte[] pinblock = new byte[24];
            // Same PAN preparation as inputOnlinePin: null becomes 16 zeros and short numbers are
            // left-padded to 16 before trimming.
            if (acctNum == null) {
                acctNum = "0000000000000000";
            } else if (acctNum.length() < 13) {
                acctNum = String.format(String.format("%%0%dd", Integer.valueOf(16 - acctNum.length())), Integer.valueOf(0)).concat(acctNum);
            }

            acctNum = StringUtil.trimRange(acctNum, 1, acctNum.length() - 13);
            int index = 0;

            for (int f = acctNum.length(); index < 16 - f; ++index) {
                acctNum = MessageFormatter.concat("0", acctNum);
            }
            // 16 ASCII digits followed by 8 zero bytes make up the 24-byte PAN buffer.
            System.arraycopy(acctNum.getBytes(), 0, pinblock, 0, 16);
            System.arraycopy(new byte[8], 0, pinblock, 16, 8);
            int ret = 0;

            Logger.debug(this.getClass(), "pinkeyindex = 63");
            // Results arrive asynchronously in PinEventListener; the return code is only logged.
            ret = mPosSecManager.PedGetPinBlock(1, 63, 0, timeout, pinblock, keyLens);
            LogUtil.log("setPinLengthLimit iRet = ", ret, this.getClass());
        }
    }

    public void inputOnlinePinSM4ByArea(int area, int mkId, int timeout, @NonNull String pan, @NonNull byte[] pinLens) throws Exception {
        // Same flow with LoadTpkSM4OfArea and no system-service branch. Owner and load failures
        // only throw, without setting the EMV online PIN result.
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateMinNumber(mkId, "mkid", 1);
        validateMaxNumber(mkId, "mkid", 1000);
        if (timeout <= 0) {
            timeout = 60000;
        } else {
            if (timeout < 1000) {
                timeout = timeout * 1000;
            }
        }
        if (!OwnerPermission(area, mkId, 3)) {
            Logger.error(this.getClass(), "用户非法，请添加owner列表");
            Logger.error(this.getClass(), "Users of illegal，please add the owner list");
            throw new Exception("Users of illegal，please add the owner list");
        }
        if (!LoadTpkSM4OfArea(area, mkId)) {
            throw new Exception("Load TPK failure");
        }
        String keyLens = "";
        Logger.debug(this.getClass(), "进入inputOnlinePinSM4ByArea");
        Logger.debug(this.getClass(), "Enter the inputOnlinePinSM4ByArea");

        LogUtil.log("timeout: ", timeout, ClassStringLogger.logConcat("panBlock is ", pan, ClassStringLogger.logConcat("panBlock为 ", pan, this.getClass(), this), this));

        //设置按键事件并且获取Pinblock的值
        ListenerLock = false;
        isDukptKey = false;
        mPosSecManager.registerListener(pinEventListener);
        for (int i = 0; i < pinLens.length; i++) {
            keyLens = keyLens + pinLens[i];
            if (i < pinLens.length - 1) {
                keyLens = keyLens + ",";
            }
        }
        Logger.debug(ClassStringLogger.logConcat("Set length to ", keyLens, ClassStringLogger.logConcat("设置长度为 ", keyLens, this.getClass(), this), this), "设置卡号为 " + mPosApp.deviceHelper.getCardNumber());
        Logger.debug(this.getClass(), "Set the card number as " + mPosApp.deviceHelper.getCardNumber());

        String acctNum = pan;
        byte[] pinblock = new byte[24];
        if (acctNum == null) {
            acctNum = "0000000000000000";
        } else if (acctNum.length() < 13) {
            acctNum = String.format(String.format("%%0%dd", Integer.valueOf(16 - acctNum.length())), Integer.valueOf(0)).concat(acctNum);
        }

        // Same trimming and zero padding as the DES variant, giving 16 ASCII digits for the PAN
        // buffer.
        acctNum = StringUtil.trimRange(acctNum, 1, acctNum.length() - 13);
        int padCount = 16 - acctNum.length();
        for (int j = 0; j < padCount; j++) {
            acctNum = MessageFormatter.concat("0", acctNum);
        }

        System.arraycopy(acctNum.getBytes(), 0, pinblock, 0, 16);
        System.arraycopy(new byte[8], 0, pinblock, 16, 8);
        int ret = 0;

        Logger.debug(this.getClass(), "pinkeyindex = 63");
        ret = mPosSecManager.PedGetPinBlock(1, 63, 0, timeout, pinblock, keyLens);
        LogUtil.log("setPinLengthLimit iRet = ", ret, this.getClass());
    }

    /**
     * 设置软件键盘布局
     *
     * @param newPinpadLayout              键盘布局，长度为96或104
     * @param pinPadCanClickAddFunctionBtn 取消模式，布局长度为96时不生效
     */
    @JavascriptInterface
    public void setPinpadLayout(@NonNull byte[] newPinpadLayout, boolean pinPadCanClickAddFunctionBtn) throws Exception {
        // Accepted lengths depend on SpButtonNum from the last onKeyboardShow: 12 requires 96
        // bytes, 13 accepts 96 or 104. Otherwise an empty mPosApp.emptyText requires 96 and a
        // non-empty one accepts 96 or 104. A 96-byte layout copied into a 104-byte buffer leaves
        // the last 8 bytes zero.
        byte[] pinpadLayout;
        if (SpButtonNum == 0) {//当没有特殊按键时
            if (TlvUtil.isEmpty(mPosApp.emptyText)) {
                pinpadLayout = new byte[96];
                if (newPinpadLayout.length != 96) {
                    throw new Exception("SetPinpadLayout error of key-value length");
                }
            } else {
                pinpadLayout = new byte[104];
                if ((newPinpadLayout.length != 96) && newPinpadLayout.length != 104) {
                    throw new Exception("SetPinpadLayout error of key-value length");
                }
            }
        } else if (SpButtonNum == 12) {//当特殊按键数量为12个时，byte数组长度为96
            pinpadLayout = new byte[96];
            if (newPinpadLayout.length != 96) {
                throw new Exception("SetPinpadLayout error of key-value length");
            }
        } else if (SpButtonNum == 13) {//当特殊按键数量为13个时，byte数组长度为104
            pinpadLayout = new byte[104];
            if ((newPinpadLayout.length != 96) && newPinpadLayout.length != 104) {
                throw new Exception("SetPinpadLayout error of key-value length");
            }
        } else {
            if (TlvUtil.isEmpty(mPosApp.emptyText)) {
                pinpadLayout = new byte[96];
                if (newPinpadLayout.length != 96) {
                    throw new Exception("SetPinpadLayout error of key-value length");
                }
            } else {
                pinpadLayout = new byte[104];
                if ((newPinpadLayout.length != 96) && newPinpadLayout.length != 104) {
                    throw new Exception("SetPinpadLayout error of key-value length");
                }
            }
        }

        LogHelper.logAppended(new StringBuilder("layout.length:"), newPinpadLayout.length, getClass());
        // A 96-byte layout turns the cancel-button flag off whatever the caller passed.
        if (newPinpadLayout.length == 96) {
            pinPadCanClickAddFunctionBtn = false;
        }
        Logger.debug(this.getClass(), "cancleMode:" + pinPadCanClickAddFunctionBtn);
        Logger.debug(this.getClass(), "ifSupportPinPadCancleMode():" + CapabilityConfig.getInstance().isPinPadCancelMode());
        System.arraycopy(newPinpadLayout, 0, pinpadLayout, 0, newPinpadLayout.length);

        int iret = 0;
        // keyBoardMode 0 rebuilds the layout from randomKeys, which only onKeyboardShow fills;
        // calling this first in that mode makes switchFixToRandomBytes throw on null.
        if (keyBoardMode == 0) {//乱序键盘模式：先将固定布局转换为乱序布局
            byte[] tmplayout = new byte[pinpadLayout.length];
            switchFixToRandomBytes(tmplayout, pinpadLayout, randomKeys);//存储到tmplayout中
            Logger.debug(ByteArrayLogger.appendBytes(tmplayout, tmplayout.length, new StringBuilder("inputOnlinePin:转换完成的乱序按键位置为 = "), this.getClass(), this),
                    "InputOnlinePin: the switch completes the chaotic sequence key position = " + HexUtil.bytesToHexString(tmplayout, tmplayout.length));
            // The Ex call, which takes the cancel-button flag, is used only when CapabilityConfig
            // reports cancel mode support; otherwise the flag is dropped.
            if (CapabilityConfig.getInstance().isPinPadCancelMode()) {
                iret = mPosSecManager.PedSetKeyLayoutEx(tmplayout, 0, pinPadCanClickAddFunctionBtn);
            } else {
                iret = mPosSecManager.PedSetKeyLayout(tmplayout, 0);
            }
        } else {//固定位置模式的情况下
            if (CapabilityConfig.getInstance().isPinPadCancelMode()) {//支持取消模式
                iret = mPosSecManager.PedSetKeyLayoutEx(pinpadLayout, 0, pinPadCanClickAddFunctionBtn);
            } else {//不支持取消模式
                iret = mPosSecManager.PedSetKeyLayout(pinpadLayout, 0);
            }
        }

        LogUtil.log("inputOnlinePin:PedSetKeyLayout iret = ", iret, this.getClass());
    }

    /**
     * Software MAC: XORs the data in 8-byte blocks, the last one zero-padded. It takes the hex
     * text of the result as 16 ASCII bytes, encrypts the first 8 at keyIndex, XORs that with the
     * last 8 and encrypts again. It returns the first 8 characters of the final hex text as bytes.
     * Empty data leaves v2 null, and the copy after the loop throws.
     */
    private byte[] mac(@NonNull byte[] data, int keyIndex) throws Exception {
        // Example: 20 bytes give (20 + 7) / 8 = 3 blocks, the third holding bytes 16..19 followed
        // by four zeros.
        int iBlockCnt = (data.length + 7) / 8;//算一下要多少个数据块
        byte[] v2 = null;
        for (int i = 0, count = 0; i < iBlockCnt; i++) {
            byte[] pinblock = new byte[8];
            if (i != (iBlockCnt - 1)) {
                System.arraycopy(data, count, pinblock, 0, 8);
                count += 8;
            } else {
                System.arraycopy(data, count, pinblock, 0, data.length - count);
            }

            if (i != 0) {
                v2 = HexUtils.xor(v2, pinblock);
            } else {
                v2 = pinblock;
            }
        }

        Logger.debug(this.getClass(), "TM2--edate:" + HexUtils.bytesToHex(v2));
        // v2 is always 8 bytes here, so this range is the whole block, and its hex text gives 16
        // ASCII bytes.
        byte[] v3 = HexUtils.bytesToHex(Arrays.copyOfRange(v2, v2.length - 8, v2.length)).getBytes();//把字节码转换为字符串

        Logger.debug(this.getClass(), "TM2:" + HexUtils.bytesToHex(v3));
        // The 8 ASCII characters are hex-encoded again, so encryptDataByindex receives 16 hex
        // characters and decodes them back to those same 8 bytes.
        String key = HexUtils.bytesToHex(Arrays.copyOfRange(v3, 0, 8));
        Logger.debug(ClassStringLogger.logConcat("TM3:", key, this.getClass(), this), "encryptDataByindex:[index] = " + keyIndex + " [data] = " + key);
        key = encryptDataByindex(keyIndex, key);

        Logger.debug(this.getClass(), "TM4--das:" + key);
        v2 = HexUtils.hexToBytes(key);
        Logger.debug(this.getClass(), "TM4:" + HexUtils.bytesToHex(v2));
        // XORs the encrypted first half with the ASCII bytes of the second half of the hex text.
        v2 = HexUtils.xor(v2, Arrays.copyOfRange(v3, 8, 16));//xor模式
        key = encryptDataByindex(keyIndex, HexUtils.bytesToHex(v2));
        Logger.debug(this.getClass(), "TM5:" + key);
        // The result is the ASCII of the first 8 hex characters, i.e. 4 cipher bytes written as
        // text.
        return Arrays.copyOfRange(key.getBytes(), 0, 8);
    }

    //将公钥转换为RSAPublicKey
    public byte[] covertPublicKey(byte[] modulus, byte[] publicExponent) {
        // Signum 1 reads both arrays as unsigned big-endian magnitudes, so a modulus starting with
        // 0x80 stays positive. Returns the X.509 encoding, or null on failure.
        try {
            BigInteger bigIntModulus = new BigInteger(1, modulus);
            BigInteger bigIntPublicExponent = new BigInteger(1, publicExponent);
            RSAPublicKeySpec rsaPublicKeySpec = new RSAPublicKeySpec(bigIntModulus, bigIntPublicExponent);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            RSAPublicKey publicKey = (RSAPublicKey) keyFactory.generatePublic(rsaPublicKeySpec);
            return publicKey.getEncoded();
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
            return null;
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same scheme as mac(byte[], int) with 16-byte blocks and the serial-number key at index 64
     * via encryptDataBySnKey. The hex text of the folded block gives 32 ASCII bytes, split into
     * two halves of 16.
     */
    private byte[] macSM4(byte[] data) throws Exception {
        HexDumpLogger.logAppended(data, 0, data.length, new StringBuilder("唯一标识计算数据bytes "), this.getClass());
        HexDumpLogger.logAppended(data, 0, data.length, new StringBuilder("The unique identification of the calculated data bytes  "), this.getClass());
        int iBlockCnt = (data.length + 15) / 16;//算一下要多少个数据块
        byte[] v2 = null;
        for (int i = 0, count = 0; i < iBlockCnt; i++) {
            byte[] pinblock = new byte[16];
            if (i != (iBlockCnt - 1)) {
                System.arraycopy(data, count, pinblock, 0, 16);
                count += 16;
            } else {
                System.arraycopy(data, count, pinblock, 0, data.length - count);
            }

            if (i != 0) {
                v2 = HexUtils.xor(v2, pinblock);
            } else {
                v2 = pinblock;
            }
        }

        Logger.debug(this.getClass(), "TM2--edate:" + HexUtils.bytesToHex(v2));
        // copyOfRange(v2, 0, 16) is the whole 16-byte block.
        byte[] v3 = HexUtils.bytesToHex(Arrays.copyOfRange(v2, 0, 16)).getBytes();

        Logger.debug(this.getClass(), "TM2:" + HexUtils.bytesToHex(v3));
        // The first 16 ASCII characters are hex-encoded to 32 characters, so encryptDataBySnKey
        // decodes them back to 16 bytes.
        String key = HexUtils.bytesToHex(Arrays.copyOfRange(v3, 0, 16));
        Logger.debug(this.getClass(), "TM3:" + key);
        key = encryptDataBySnKey(key);

        Logger.debug(this.getClass(), "TM4--das:" + key);
        v2 = HexUtils.hexToBytes(key);
        Logger.debug(this.getClass(), "TM4:" + HexUtils.bytesToHex(v2));
        // XORs with the ASCII bytes 16..31 before the second encryption.
        v2 = HexUtils.xor(v2, Arrays.copyOfRange(v3, 16, 32));//xor模式
        key = encryptDataBySnKey(HexUtils.bytesToHex(v2));
        Logger.debug(this.getClass(), "TM5:" + key);
        // As in mac, the first 8 characters of the hex result are returned as bytes.
        return Arrays.copyOfRange(key.getBytes(), 0, 8);
    }

    @JavascriptInterface
    public boolean loadDukptTLK(@NonNull byte[] keyValue) throws Exception {
        Logger.debug(this.getClass(), "loadDukptTLK");
        validateNull(keyValue, "tlk");
        // Writes the key in clear to type 1 index 1. On success the key is stored as hex under
        // type 20 at index 1.
        int ret = LoadKeyI(0, 0, 1, 1, keyValue.length, keyValue, 0, new byte[5]);
        LogUtil.log("loadDukptTLK [ret] = ", ret, this.getClass());
        if (ret == 0) {
            //TLK加载成功，保存TLK
            return KeyTools.SaveKey(1, 20, HexUtil.encodeHex(keyValue, 0, keyValue.length));
        } else if (ret == 65223) {
            // 65223 equals 0xfec7, the value the String overload checks. The same
            // format-and-call-again step follows, with no retry count.
            Logger.debug(this.getClass(), "原来设备存在TLK，准备执行format操作");
            Logger.debug(this.getClass(), "The original device has TLK，prepare to perform the format operation");
            try {
                // Only RemoteException from format() is caught; other exceptions propagate.
                format();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return loadDukptTLK(keyValue);
        } else {
            return false;
        }
    }

    @JavascriptInterface
    public boolean decryptByRsaPriAndLoadProtectKeyByArea(int rsaindex, byte[] encMainPinKey, int area, int start, int end) throws Exception {
        // Only bytes start..end-1 of the RSA plaintext become the TLK: start 2 and end 18 copy 16
        // bytes. end must be at least start, and an end beyond the plaintext length makes
        // arraycopy throw.
        Logger.log(getClass(), "decryptByRsaPriAndLoadProtectKeyByArea");
        Class cls = getClass();
        StringBuilder sb = new StringBuilder("rsaIndex=").append(rsaindex).append(" encryptedData=");
        sb.append(HexUtil.toHexString(encMainPinKey, 0, encMainPinKey.length));
        sb.append(" area=");
        sb.append(area);
        sb.append(" decryptedIndexStart=");
        sb.append(start);
        sb.append(" decryptedIndexEnd=");
        sb.append(end);
        Logger.log(cls, sb.toString());
        int iLength;
        int mainPinkeyIndex = area;
        validateMinNumber(rsaindex, "rsa index", 0);
        validateMinNumber(mainPinkeyIndex, "area", 0);
        validateNull(encMainPinKey, "encryptedData");
        validateMinNumber(start, "decryptedIndexStart", 0);
        validateMinNumber(end, "decryptedIndexEnd", 0);
        validateMinNumber(end, "decryptedIndexEnd", start);
        iLength = end - start;
        byte[] decMainPinKey = new byte[iLength];
        byte[] tmp = decryptByRsaPri(rsaindex, encMainPinKey);
        validateNull(tmp, "decryptByRsaPri data");
        // A null plaintext was already rejected by validateNull, so only the range can fail here.
        System.arraycopy(tmp, start, decMainPinKey, 0, decMainPinKey.length);
        return loadProtectKeyByArea(mainPinkeyIndex, HexUtil.toHexString(decMainPinKey, 0, decMainPinKey.length));
    }

    @JavascriptInterface
    public boolean loadMainKey(final int index, @NonNull String mackey) throws Exception {
        // Clear write to a caller-chosen index. Unlike loadMainKey(String), it neither writes an
        // upload record nor broadcasts sTlk.
        Logger.log(this.getClass(), "loadMainKey");
        this.validateW9110();

        if (mackey == null) {
            throw new Exception("The key cannot be null");
        } else {
            byte[] mainKey = new byte[mackey.length() / 2 + mackey.length() % 2];
            // The key text is hex-decoded with hexToBcd; its decoded length is what writeTmkPlain
            // receives.
            byte[] mainKey_byte = HexUtil.hexToBcd(mackey, mackey.length());
            Logger.log(this.getClass(), "AIDL主密钥索引为:" + index);
            Logger.log(this.getClass(), "AIDL master key index is:" + index);
            if (this.spdev.writeTmkPlain(mainKey_byte, index, mainKey_byte.length) != 0) {
                Logger.log(this.getClass(), "Failed to load the primary key");

                try {
                    this.mPosSecManager.SysSetWriteKeyResult(2);
                } catch (Exception ignored) {
                }

                return false;
            } else {
                try {
                    this.mPosSecManager.SysSetWriteKeyResult(0);
                } catch (Exception ignored) {
                }

                return true;
            }
        }
    }

    @JavascriptInterface
    public boolean loadDukptTIKByBDK(final int index, @NonNull String bdkvalue, @NonNull String ksn) throws Exception {
        // Hex-decodes both values with hexToBcd and then follows the byte[] overload: group 1..40,
        // 8 or 16 byte key, derivation through DukptBDK2IPEK, no KCV and nothing saved to
        // KeyTools.
        Logger.log(this.getClass(), "loadDukptTIKByBDK");
        this.validateNull(bdkvalue, "tik");
        this.validateNull(ksn, "ksn");
        this.validateMinNumber(index, "grpid", 1);
        this.validateMaxNumber(index, "grpid", 40);
        byte[] bdkvalue_arr = HexUtil.hexToBcd(bdkvalue, bdkvalue.length());
        if (bdkvalue_arr.length != 8 && bdkvalue_arr.length != 16) {
            throw new Exception("tikvalue length error，must be 8 or 16");
        } else {
            byte[] ksn_arr = HexUtil.hexToBcd(ksn, ksn.length());
            PedKcvInfo kcvInfo = new PedKcvInfo();
            kcvInfo.checkMode = 0;
            kcvInfo.checkBuf = new byte[5];
            byte[] ipek_arr = this.DukptBDK2IPEK(bdkvalue_arr, ksn_arr);
            if (ipek_arr == null) {
                return false;
            } else {
                Logger.log(this.getClass(), "Don't check KCV");
                int rec = this.mPosSecManager.PedWriteTIK(index, 0, ipek_arr.length, ipek_arr, ksn_arr, kcvInfo);
                Logger.log(this.getClass(), "ret = " + rec);
                return rec == 0;
            }
        }
    }


    @JavascriptInterface
    private byte[] mac(@NonNull String str) throws Exception {
        // Odd-length hex is padded with a trailing "0" and decoded. mac(byte[]) then uses key
        // index 11 through encryptData(3, ...).
        if (str.length() % 2 != 0) {
            Logger.log(this.getClass(), "传入计算mac的数据长度为 " + str.length() + "非整数，需要补齐");
            Logger.log(this.getClass(), "The data length of the incoming calculation of MAC is " + str.length() + "noninteger，Need to be complemented");
            str = str + "0";
        }

        Logger.log(this.getClass(), "传入计算mac的数据为 " + str);
        Logger.log(this.getClass(), "The data passed into the MAC is calculated " + str);
        return this.mac(HexUtil.hexToBcd(str, str.length()));
    }

    @JavascriptInterface
    public String calcMAC(@NonNull byte[] data, int mode) throws Exception {
        // Same modes as the String overload, but the bytes are used as given. Mode 3 uses
        // mac(byte[]); the other modes use getMac at index 2 and return the first 8 output bytes.
        this.validateW9110();
        if (data == null) {
            throw new Exception("Data should not be null");
        } else if (mode != 0 && mode != 1 && mode != 2 && mode != 3) {
            throw new Exception("MAC encryption mode error");
        } else {
            byte[] macData;
            if (mode == 3) {
                macData = this.mac(data);
                Logger.log(this.getClass(), "计算MAC后的数据：" + HexUtil.toHexString(macData, 0, macData.length));
                Logger.log(this.getClass(), "Calculate the data after the MAC：" + HexUtil.toHexString(macData, 0, macData.length));
                return HexUtil.toHexString(macData, 0, macData.length);
            } else {
                byte[] dataOut = new byte[16];
                macData = new byte[8];
                this.spdev.getMac(2, data.length, data, dataOut, mode);
                System.arraycopy(dataOut, 0, macData, 0, 8);
                Logger.log(this.getClass(), "计算MAC后的数据：" + HexUtil.toHexString(macData, 0, macData.length));
                Logger.log(this.getClass(), "Calculate the data after the MAC：" + HexUtil.toHexString(macData, 0, macData.length));
                return HexUtil.toHexString(macData, 0, macData.length);
            }
        }
    }

    @JavascriptInterface
    public String encryptMagTrack(@NonNull String trackData, int keyindex) throws Exception {
        // Same preparation as encryptMagTrack(String), using TlvUtil.padLeft for lengths over 50
        // and encrypting at the caller's key index with a local facade.
        validateW9110();
        if (trackData == null) {
            throw new Exception("Data should not be null");
        }
        else {
            String srcData, tmpStr, trackEnc;
            byte[] bcdSrcData, bcdOutData;

            Logger.log(getClass(), "TrackValue = " + (new String(trackData)));
            PosSecurityFacade deviceObj = new PosSecurityFacade();
            //磁道里面的"="要替换成D
            srcData = trackData.replace('=', 'D');
            Logger.log(getClass(), "等号替换为D以后的数据srcData" + srcData);
            Logger.log(getClass(), "The equal sign is replaced by the data srcData after D" + srcData);
            //磁道的长度
            int len = srcData.length();
            if (len > 50) {
                srcData = TlvUtil.padLeft(len+"",4) + srcData;
            } else {
                srcData = len + srcData;
            }
            Logger.log(getClass(), "len:" + len);
            Logger.log(getClass(), "加长度以后的数据srcData" + srcData);
            Logger.log(getClass(), "Add length to the data srcData" + srcData);

            int iLen = srcData.length();
            if ((iLen % 16) != 0) {
                //模16不为0，补0;
                tmpStr = "0000000000000000";
                // Example: 39 % 16 = 7, so the first 9 of the zeros are appended; a length of 48
                // adds none.
                srcData += tmpStr.substring(0, (16 - (iLen % 16)));
            }
            Logger.log(getClass(), "补0以后的数据srcData" + srcData);
            Logger.log(getClass(), "Data srcData after 0" + srcData);
            trackEnc = srcData;
            bcdSrcData = trackEnc.getBytes();
            byte[] bcdKeyValue = new byte[trackEnc.length() / 2 + trackEnc.length() % 2];
            bcdSrcData = HexUtil.hexToBcd(trackEnc, trackEnc.length());
            StringBuilder sb = new StringBuilder();
            sb.append("bcdData[");
            sb.append(bcdSrcData.length);
            sb.append("] :");
            sb.append(HexUtil.toHexString(bcdSrcData, 0, bcdSrcData.length));
            Logger.log(getClass(), sb.toString());
            //数据域
            int i32InLen = bcdSrcData.length;
            bcdOutData = new byte[bcdSrcData.length];
            // The caller's key index is used directly; no key is loaded or checked beforehand.
            deviceObj.calDes(keyindex
                    , i32InLen, bcdSrcData, bcdOutData, 1);
            Logger.log(getClass(), "磁道加密后的数据:" + new String(bcdOutData));
            Logger.log(getClass(), "Data after the magnetic track is encrypted:" + new String(bcdOutData));
            Logger.log(getClass(), HexUtil.toHexDump(bcdOutData,bcdOutData.length));
            return HexUtil.toHexString(bcdOutData,0,bcdOutData.length);
        }
    }


    //计算MAC
    @JavascriptInterface
    public String calcMAC(@NonNull String data, int mode, int macindex) throws Exception {
        // Mode 3 uses the software mac at macindex, returning null on failure. Modes 0..2 call
        // getMac at macindex and return the first 8 of 16 output bytes as hex.
        validateW9110();
        if (data == null) {
            throw new Exception("Data should not be null");
        } else if (mode != 0 && mode != 1 && mode != 2 && mode != 3) {
            throw new Exception("MAC encryption mode error");
        } else {
            byte[] calMac;
            if (mode == 3) {
                try {
                    calMac = mac(data, macindex);
                    return HexUtil.toHexString(calMac,0,calMac.length);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }


            } else {
                byte[] mac_bcdData = new byte[data.length() / 2 + data.length() % 2];
                byte[] mac_data;

                byte mac_dataOutCheck[] = new byte[8];

                byte macData[] = new byte[16];
                mac_data = data.toString().getBytes();
                // asciiToBcd turns the hex characters into bytes; that array replaces the one
                // allocated above.
                mac_bcdData = AsciiHexCodec.asciiToBcd(mac_data, 0, mac_data.length, false);
                spdev.getMac(macindex, mac_bcdData.length, mac_bcdData, macData, mode);
                //取前8个字节
                System.arraycopy(macData, 0, mac_dataOutCheck, 0, 8);
                Logger.log(this.getClass(), "计算MAC后的数据：" + HexUtil.toHexString(mac_dataOutCheck, 0, mac_dataOutCheck.length));
                Logger.log(this.getClass(), "Calculate the data after the MAC：" + HexUtil.toHexString(mac_dataOutCheck, 0, mac_dataOutCheck.length));
                return HexUtil.toHexString(mac_dataOutCheck,0,mac_dataOutCheck.length);
            }
        }
    }

    private byte[] macSM4(@NonNull String str, int macindex) throws Exception {
        // Odd-length hex gets a trailing "0" and is decoded before the 16-byte-block MAC runs at
        // macindex.
        if (str.length() % 2 != 0) {
            Logger.log(this.getClass(), "传入计算macSM4的数据长度为 " + str.length() + "非整数，需要补齐");
            Logger.log(this.getClass(), "The data length of the incoming calculation of macSM4 is " + str.length() + "noninteger，need to be complemented");
            str = str + "0";
        }

        return this.macSM4(HexUtil.hexToBcd(str, str.length()), macindex);
    }

    @JavascriptInterface
    public boolean loadDukptEncTIK(int grpid, @NonNull byte[] tik, @NonNull byte[] ksn, byte[] kcv) throws Exception {
        // Byte variant of loadDukptEncTIK: second argument 1, optional KCV buffer of one length
        // byte plus the KCV bytes, and on success the hex of key and KSN stored with the
        // "havetlk&" prefix as type 21. grpid has no range check before the PED write.
        Logger.log(this.getClass(), "loadDukptEncTIK");
        this.validateNull(tik, "tik");
        this.validateNull(ksn, "ksn");
        if (tik.length != 8 && tik.length != 16) {
            throw new Exception("tikvalue length error，must be 8 or 16");
        } else {
            Logger.log(this.getClass(), "loadDukptEncTIK:" + HexUtil.toHexString(tik, 0, tik.length));
            PedKcvInfo kcvInfo = new PedKcvInfo();
            int rec;
            if (kcv == null) {
                kcvInfo.checkMode = 0;
                kcvInfo.checkBuf = new byte[5];
                Logger.log(this.getClass(), "不校验kcv");
                Logger.log(this.getClass(), "Don't check KCV");
                rec = this.mPosSecManager.PedWriteTIK(grpid, 1, tik.length, tik, ksn, kcvInfo);
                Logger.log(this.getClass(), "ret = " + rec);
            } else {
                Logger.log(this.getClass(), "校验kcv");
                Logger.log(this.getClass(), "Check KCV");
                kcvInfo.checkMode = 1;
                kcvInfo.checkBuf = new byte[kcv.length + 1];
                kcvInfo.checkBuf[0] = (byte) kcv.length;
                System.arraycopy(kcv, 0, kcvInfo.checkBuf, 1, kcv.length);
                rec = this.mPosSecManager.PedWriteTIK(grpid, 1, tik.length, tik, ksn, kcvInfo);
                Logger.log(this.getClass(), "ret = " + rec);
            }

            if (rec == 0) {
                return KeyTools.SaveKey(this.getKeyIndex(1, 21, grpid), 21, "havetlk&" + HexUtil.toHexString(tik, 0, tik.length) + "&" + HexUtil.toHexString(ksn, 0, ksn.length));
            } else {
                return false;
            }
        }
    }

    /**
     * Same 16-byte-block scheme as macSM4(byte[]) but encrypts with encryptDataByindex at macindex
     * instead of the serial-number key.
     */
    private byte[] macSM4(@NonNull byte[] data, int macindex) throws Exception {
        Logger.log(this.getClass(), "唯一标识计算数据bytes " + HexUtil.toHexString(data, 0, data.length));
        Logger.log(this.getClass(), "The unique identification of the calculated data bytes  " + HexUtil.toHexString(data, 0, data.length));
        byte[] calBytes_16 = null;
        // Example: 20 bytes give (20 + 15) / 16 = 2 blocks, the second holding bytes 16..19
        // followed by twelve zeros.
        int len = (data.length+15)/16;
        int i = 0;
        for(int j = 0;j < len;j++){
            byte[ ] temp = new byte[16];
            if(j != len-1){//不是最后一组
                System.arraycopy(data,i,temp,0,16);
                i += 16; //更新copy的位置
                //通过取异或，计算下一块数据
            }
            else {//最后一组，长度不一定为16
                System.arraycopy(data,i,temp,0,data.length - i);
            }
            if(j != 0){
                byte[ ] result = HexUtils.xor(calBytes_16, temp);
                calBytes_16 = result;
            }
            else {
                calBytes_16 = temp;
            }
        }


        //TM2
        Logger.log(this.getClass(),"TM2--edate:"+ HexUtils.bytesToHex(calBytes_16));
        byte[] tm2 = HexUtils.bytesToHex(Arrays.copyOfRange(calBytes_16, 0, 16)).getBytes();
        Logger.log(this.getClass(),"TM2:"+ HexUtils.bytesToHex(tm2));
        //TM3
        String edateStr = HexUtils.bytesToHex(Arrays.copyOfRange(tm2, 0, 16));
        Logger.log(this.getClass(), "TM3:" + edateStr);
        //TM4
        String das1 = encryptDataByindex(macindex,edateStr);
        Logger.log(this.getClass(),"TM4--das:"+das1);
        byte[] bytes = HexUtils.hexToBytes(das1);
        Logger.log(this.getClass(),"TM4:"+HexUtils.bytesToHex(bytes));
        // The encrypted first half is XORed with ASCII bytes 16..31 of the hex text, then
        // encrypted again.
        byte[] xor = HexUtils.xor( bytes, Arrays.copyOfRange(tm2, 16, 32));
        edateStr = encryptDataByindex(macindex, HexUtils.bytesToHex(xor));
        Logger.log(this.getClass(),"TM5:"+edateStr);
        // Returns the first 8 characters of the final hex text as bytes.
        return Arrays.copyOfRange(edateStr.getBytes(), 0, 8);
    }


    @JavascriptInterface
    private byte[] mac(@NonNull byte[] data) throws Exception {
        // Fixed-key software MAC used by calcMAC mode 3: identical steps to mac(byte[], int) but
        // both encryptions go through encryptData(3, ...), i.e. key index 11.
        byte[] calBytes_16 = null;
        int len = (data.length + 7) / 8;
        int i = 0;
        for (int j = 0; j < len; j++) {
            byte[] temp = new byte[8];
            if (j != len - 1) {//不是最后一组
                System.arraycopy(data, i, temp, 0, 8);
                i += 8; //更新copy的位置
                //通过取异或，计算下一块数据
            } else {//最后一组，长度不一定为8
                System.arraycopy(data, i, temp, 0, data.length - i);
            }
            if (j != 0) {
                byte[] result = HexUtils.xor(calBytes_16, temp);
                calBytes_16 = result;
            } else {
                calBytes_16 = temp;
            }
        }


        //TM2
        Logger.log(this.getClass(), "TM2--edate:" + HexUtils.bytesToHex(calBytes_16));
        // calBytes_16 is always 8 bytes here, so this is the whole block; its hex text gives 16
        // ASCII bytes.
        byte[] tm2 = HexUtils.bytesToHex(Arrays.copyOfRange(calBytes_16, calBytes_16.length - 8, calBytes_16.length)).getBytes();
        Logger.log(this.getClass(), "TM2:" + HexUtils.bytesToHex(tm2));
        //TM3
        String edateStr = HexUtils.bytesToHex(Arrays.copyOfRange(tm2, 0, 8));
        Logger.log(this.getClass(), "TM3:" + edateStr);
        //TM4
        String das1 = encryptData(3, edateStr);
        Logger.log(this.getClass(), "TM4--das:" + das1);
        byte[] bytes = HexUtils.hexToBytes(das1);
        Logger.log(this.getClass(), "TM4:" + HexUtils.bytesToHex(bytes));
        // XORs the encrypted first half with the ASCII bytes of the second half.
        byte[] xor = HexUtils.xor(bytes, Arrays.copyOfRange(tm2, 8, 16));
        edateStr = encryptData(3, HexUtils.bytesToHex(xor));
        Logger.log(this.getClass(), "TM5:" + edateStr);
        return Arrays.copyOfRange(edateStr.getBytes(), 0, 8);
    }

    @JavascriptInterface
    public boolean loadDukptTIK(int index, @NonNull byte[] tik, @NonNull byte[] ksn, byte[] kcv) throws Exception {
        // Byte variant of the plain TIK loader: group 1..40, second argument 0. On success it
        // stores "<tik hex>&<ksn hex>" as type 21.
        Logger.log(this.getClass(), "loadDukptTIK");
        this.validateNull(tik, "tik");
        this.validateNull(ksn, "ksn");
        this.validateMinNumber(index, "grpid", 1);
        this.validateMaxNumber(index, "grpid", 40);
        if (tik.length != 8 && tik.length != 16) {
            throw new Exception("tikvalue length error，must be 8 or 16");
        } else {
            PedKcvInfo kcvInfo = new PedKcvInfo();
            int rec;
            if (kcv == null) {
                kcvInfo.checkMode = 0;
                kcvInfo.checkBuf = new byte[5];
                Logger.log(this.getClass(), "不校验kcv");
                Logger.log(this.getClass(), "Don't check KCV");
                rec = this.mPosSecManager.PedWriteTIK(index, 0, tik.length, tik, ksn, kcvInfo);
                Logger.log(this.getClass(), "ret = " + rec);
            } else {
                Logger.log(this.getClass(), "校验kcv");
                Logger.log(this.getClass(), "Check KCV");
                kcvInfo.checkMode = 1;
                kcvInfo.checkBuf = new byte[kcv.length + 1];
                kcvInfo.checkBuf[0] = (byte) kcv.length;
                System.arraycopy(kcv, 0, kcvInfo.checkBuf, 1, kcv.length);
                rec = this.mPosSecManager.PedWriteTIK(index, 0, tik.length, tik, ksn, kcvInfo);
                Logger.log(this.getClass(), "ret = " + rec);
            }

            if (rec == 0) {
                return KeyTools.SaveKey(this.getKeyIndex(1, 21, index), 21, HexUtil.toHexString(tik, 0, tik.length) + "&" + HexUtil.toHexString(ksn, 0, ksn.length));
            } else {
                return false;
            }
        }
    }

    @JavascriptInterface
    public void inputOnlinePin(@NonNull String pan, @NonNull byte[] pinLengthLimit, int timeOut) throws Exception {
        // Like inputOnlinePin(String, byte[]) but passes timeOut to PedGetPinBlock unchanged. It
        // neither resets TlvUtil nor SpButtonNum.
        Logger.log(this.getClass(), "进入inputOnlinePin");
        Logger.log(this.getClass(), "Enter the inputOnlinePin");
        Logger.log(this.getClass(), "panBlock为 " + pan);
        Logger.log(this.getClass(), "panBlock is " + pan);
        validateW9110();
        this.ListenerLock = false;
        this.isDukptKey = false;
        this.mPosSecManager.registerListener(this.pinEventListener);
        String pinLengthLimitString = "";

        for (int j = 0; j < pinLengthLimit.length; ++j) {
            pinLengthLimitString = pinLengthLimitString + pinLengthLimit[j];
            if (j < pinLengthLimit.length - 1) {
                pinLengthLimitString = pinLengthLimitString + String.valueOf(',');
            }
        }

        Logger.log(this.getClass(), "设置长度为 " + pinLengthLimitString);
        Logger.log(this.getClass(), "Set length to " + pinLengthLimitString);
        Logger.log(this.getClass(), "Set the card number as " + mPosApp.deviceHelper.getCardNumber());
        // Null becomes 16 zeros, and shorter numbers are padded to 16 so the substring below
        // always starts at index 3 or later.
        if(pan==null){
            pan = "0000000000000000";
        } else if(pan.length() < 12+1){
            int count = 16 - pan.length();
            String zero = String.format("%%0%dd", count);
            pan = String.format(zero, 0) + pan;
        }
        // rightmost 12 digits of the PAN, without the check digit
        pan = pan.substring(pan.length() - 12 - 1, pan.length() - 1);
        // Example: "1234567890123456" gives substring(3, 15) = "456789012345", which is padded to
        // "0000456789012345".
        byte[] panBlock = new byte[24];
        int padCount = 16 - pan.length();
        for(int i =0; i < padCount; i++){
            pan = "0"+pan;
        }
        // 16 ASCII digits followed by 8 zero bytes, as in the other entry methods.
        System.arraycopy(pan.getBytes(),0,panBlock,0,16);
        byte[] panLength = new byte[8];
        System.arraycopy(panLength,0,panBlock,16,8);
        int rec = this.mPosSecManager.PedGetPinBlock(1, 1, 0, timeOut, panBlock, pinLengthLimitString);
        Logger.log(this.getClass(), "setPinLengthLimit iRet = " + rec);
    }


    /**
     * Bridges PosSecurityManager PIN events to one PinpadListener. For each event it first sets the
     * matching online, encrypted or plain verify result in PosEmvCoreManager, then calls the listener.
     * Every callback swallows its own exceptions, so a failure inside one never reaches the
     * security service. That also means a failed step can leave the listener without a callback.
     */
    public class PinEventListener implements PosSecurityManager.EventListener {
        /**
         * Only PinpadBinder itself creates it, as the pinEventListener field.
         */
        private PinEventListener() {
        }

        /**
         * Only logs; sensor handling is done by sensorBroadcastReceiver.
         */
        @Override
        public void onHwSensorTriggered(PosSecurityManager posSecuritymanager, int i, byte[] abyte0, byte[] abyte1) {
            LogUtil.log("onHwSensorTriggered:", i, this.getClass());
        }

        @Override
        public void onInfo(PosSecurityManager posSecuritymanager, int i, int j) {
            Logger.debug(this.getClass(), "onKeyboardonInfo:" + i + " " + j);
        }

        @Override
        public void onHwSelfCheckRet(PosSecurityManager posSecuritymanager, int i, int j) {
            LogUtil.log("onHwSelfCheckRet:", i, this.getClass());
        }

        @Override
        public void onPedPinBlockRet(PosSecurityManager posSecuritymanager, int i, byte pinBlockData[]) {
            // Non-DUKPT entries get the pin block after its leading length byte, converted to text
            // with HexUtil.toString and passed as that text's bytes; DUKPT entries get the PED
            // data unchanged. A length byte above 127 is negative as a Java byte, so the array
            // allocation throws and the empty catch drops the event.
            try {
                byte pinBlock[];
                Logger.debug(this.getClass(), "onPedPinBlockRet: length = " + pinBlockData.length);

                if (!isDukptKey) {
                    // first byte holds the length of the PIN block that follows
                    pinBlock = new byte[pinBlockData[0]];
                    System.arraycopy(pinBlockData, 1, pinBlock, 0, pinBlockData[0]);
                    String pin = HexUtil.toString(pinBlock, 0, pinBlock.length);
                    // Unregisters and clears TlvUtil before reporting, so a later event from the
                    // PED for this entry is not handled here.
                    mPosSecManager.unregisterListener(pinEventListener);
                    TlvUtil.clear();
                    PinBeepStart();
                    //设置联机PIN验证成功
                    PosEmvCoreManager.getDefault().EmvSetOnlinePinResult(0);
                    // The EMV online PIN result is set to 0 before the listener sees the block.
                    pinpad_listener.onConfirm(pin.getBytes(), false);
                } else {
                    mPosSecManager.unregisterListener(pinEventListener);
                    TlvUtil.clear();
                    PinBeepStart();
                    //设置联机PIN验证成功
                    PosEmvCoreManager.getDefault().EmvSetOnlinePinResult(0);
                    pinpad_listener.onConfirm(pinBlockData, false);
                }
            } catch (Exception e) {

            }

        }

        @Override
        public void onPedVerifyPin(PosSecurityManager posSecuritymanager, int i, byte response[]) {
            // Handles offline verify results from the card status bytes; the registration is left
            // in place. The EMV setter used depends on PosConfig's pin verify type: 1 uses the
            // cipher setter, any other type the plain one.
            try {
                Logger.debug(this.getClass(), "onPedVerifyPin:" + i);
                if (response != null)
                    Logger.debug(this.getClass(), "onPedVerifyPin:" + HexUtil.toHex(response, response.length));
                // response must have at least 3 bytes; a null or shorter array throws into the
                // empty catch, and no callback fires.
                byte sw1 = response[1];// onPedVerifyPin返回的卡片状态值
                byte sw2 = response[2];// onPedVerifyPin返回的卡片状态值
                // Example: 0x63 0xC2 gives 0x63C2 = 25538; 0x90 0x00 gives 0x9000, which as a
                // short is -28672.
                short statusWord = (short) ((short) ((sw1 & 0xff) << 8) + (short) (sw2 & 0xff));
                Logger.debug(this.getClass(), "errorcode:" + statusWord);
                if (sw1 == (byte) 0x90 && sw2 == 0x00) {
                    Logger.debug(this.getClass(), "脱机密文验证成功!设置内核验证结果标志为0");
                    if (PosConfig.getInstance().getPinVerifyType() == 1) {//脱机密文
                        PosEmvCoreManager.getDefault().EmvSetEncryPinResult(0);
                    } else {
                        PosEmvCoreManager.getDefault().EmvSetPlainVerifyResult(0);
                    }

                    pinpad_listener.onConfirm(null, true);
                } else if (sw1 == (byte) 0x63 && (sw2 & (byte) 0xC0) == (byte) 0xC0) {
                    // For 0x63Cx the low bits of sw2 are logged as the remaining tries. 0xC0
                    // itself sets -22, while other counts leave the EMV result unset and only
                    // report the status word.
                    Logger.debug(this.getClass(), "脱机密文验证失败!还有" + (byte) (sw2 - (byte) 0xc0) + "次机会!");
                    if (sw2 == (byte) 0xc0) {
                        Logger.debug(this.getClass(), "设置-22验证码");
                        if (PosConfig.getInstance().getPinVerifyType() == 1) { //脱机密文
                            PosEmvCoreManager.getDefault().EmvSetEncryPinResult(-22);
                        } else {
                            PosEmvCoreManager.getDefault().EmvSetPlainVerifyResult(-22);
                        }
                    } else {
                        if (PosConfig.getInstance().getPinVerifyType() == 1) {
                            if (PbocFlow.getInstance().getStatus() != 0) {
                                Logger.error(this.getClass(), "脱机密文随机码获取失败");
                                // With cipher-PIN verification and a non-zero PbocFlow status, the
                                // reported status word is replaced by 27013.
                                statusWord = 27013;
                            }
                        }
                    }
                    pinpad_listener.onError(statusWord);
                } else if (sw1 == (byte) 0x69 && (sw2 == (byte) 0x83 || sw2 == (byte) 0x84)) {
                    Logger.error(this.getClass(), "脱机密文验证失败!69或83错误,设置-22验证码");
                    // 0x6983 and 0x6984 are handled like the exhausted-tries case: -22 for the
                    // current verify type, then onError.
                    if (PosConfig.getInstance().getPinVerifyType() == 1) { //脱机密文
                        PosEmvCoreManager.getDefault().EmvSetEncryPinResult(-22);
                    } else {
                        PosEmvCoreManager.getDefault().EmvSetPlainVerifyResult(-22);
                    }
                    pinpad_listener.onError(statusWord);
                } else {
                    // Every other status word sets -4 for the current verify type and is reported
                    // through onError.
                    Logger.error(this.getClass(), "脱机密文验证失败!设置-4验证码");
                    if (PosConfig.getInstance().getPinVerifyType() == 1) { //脱机密文
                        PosEmvCoreManager.getDefault().EmvSetEncryPinResult(-4);
                    } else {
                        PosEmvCoreManager.getDefault().EmvSetPlainVerifyResult(-4);
                    }
                    pinpad_listener.onError(statusWord);
                }
            } catch (Exception e) {

            }
        }

        /**
         * Always unregisters first and clears TlvUtil, then maps j to an EMV result for source i
         * (131 online, 134 or 135 offline) and one listener call. Codes 64522, 64519 and 64520
         * share one behaviour; 65533, 65531 and 64524 take the cancel-or-bypass branch.
         */
        @Override
        public void onError(PosSecurityManager posSecuritymanager, int i, int j) {
            Logger.debug(this.getClass(), "onError:" + i + " " + j);
            mPosSecManager.unregisterListener(pinEventListener);
            TlvUtil.clear();
            try {
                switch (j) {
                    // Code 2 confirms; only an online source sets the online result 0.
                    case 2:
                        PinBeepStart();
                        if (i == 131) {//联机密码
                            Logger.debug(this.getClass(), "联机密码输入完成，验证码0");
                            PosEmvCoreManager.getDefault().EmvSetOnlinePinResult(0);
                        }
                        pinpad_listener.onConfirm(null, true);
                        break;
                    case 64522:
                        if (i == 135 || i == 134) {
                            if (PosConfig.getInstance().getPinVerifyType() == 1) {
                                PosEmvCoreManager.getDefault().EmvSetEncryPinResult(-2);
                            } else {
                                PosEmvCoreManager.getDefault().EmvSetPlainVerifyResult(-2);
                            }
                        }

                        pinpad_listener.onError(j);
                        return;
                    case 64519:
                        if (i == 135 || i == 134) {
                            if (PosConfig.getInstance().getPinVerifyType() == 1) {
                                PosEmvCoreManager.getDefault().EmvSetEncryPinResult(-2);
                            } else {
                                PosEmvCoreManager.getDefault().EmvSetPlainVerifyResult(-2);
                            }
                        }

                        pinpad_listener.onError(j);
                        return;
                    case 64520:
                        if (i == 135 || i == 134) {
                            if (PosConfig.getInstance().getPinVerifyType() == 1) {
                                PosEmvCoreManager.getDefault().EmvSetEncryPinResult(-2);
                            } else {
                                PosEmvCoreManager.getDefault().EmvSetPlainVerifyResult(-2);
                            }
                        }
                        pinpad_listener.onError(j);
                        return;
                    case 65533:
                    case 65531:
                    case 64524:
                        PinBeepStart();
                        // isPinPadReady chooses the branch. When true, isEmvLoadAllowed decides
                        // between a bypass (-14 for offline verify types, 0 for online, then
                        // onConfirm) and a cancel (-7 for the verify type, then onCancel). When
                        // false, the source i decides which -7 setter runs.
                        if (CapabilityConfig.getInstance().isPinPadReady()) {
                            Logger.debug(this.getClass(), "Pinpad input Cancel E-Data Mode, pin verify type--" + PosConfig.getInstance().getPinVerifyType());
                            Logger.debug(this.getClass(), "Pinpad input Cancel E-Data Mode, is support pin by pass--" + CapabilityConfig.getInstance().isEmvLoadAllowed());
                            if (CapabilityConfig.getInstance().isEmvLoadAllowed()) {
                                if (PosConfig.getInstance().getPinVerifyType() == 1) {
                                    Logger.debug(this.getClass(), "脱机密文pin直接确认输入,强制pin by pass，验证码 -14");
                                    PosEmvCoreManager.getDefault().EmvSetEncryPinResult(-14);
                                } else if (PosConfig.getInstance().getPinVerifyType() == 0) {
                                    Logger.debug(this.getClass(), "脱机明文pin直接确认输入,强制pin by pass，验证码 -14");
                                    PosEmvCoreManager.getDefault().EmvSetPlainVerifyResult(-14);
                                } else if (PosConfig.getInstance().getPinVerifyType() == 2) {
                                    Logger.debug(this.getClass(), "联机pin直接确认输入,强制pin by pass，验证码 0");
                                    PosEmvCoreManager.getDefault().EmvSetOnlinePinResult(0);
                                }
                                pinpad_listener.onConfirm(null, true);
                            } else {
                                //按取消键
                                if (PosConfig.getInstance().getPinVerifyType() == 1) {//脱机密文
                                    Logger.debug(this.getClass(), "脱机密文pin取消，验证码 -7");
                                    PosEmvCoreManager.getDefault().EmvSetEncryPinResult(-7);
                                } else if (PosConfig.getInstance().getPinVerifyType() == 0) {//脱机明文
                                    Logger.debug(this.getClass(), "脱机明文pin取消，验证码 -7");
                                    PosEmvCoreManager.getDefault().EmvSetPlainVerifyResult(-7);
                                } else if (PosConfig.getInstance().getPinVerifyType() == 2) { //联机密文
                                    Logger.debug(this.getClass(), "联机pin取消，验证码 -7");
                                    PosEmvCoreManager.getDefault().EmvSetOnlinePinResult(-7);
                                }
                                pinpad_listener.onCancel();
                            }
                        } else {
                            Logger.debug(this.getClass(), "Pinpad input Cancel common Mode");
                            //按取消键
                            if (i == 131) {//联机密码
                                Logger.debug(this.getClass(), "联机密码用户取消,验证码-7");
                                PosEmvCoreManager.getDefault().EmvSetOnlinePinResult(-7);
                            } else if (i == 135 || i == 134) {
                                Logger.debug(this.getClass(), "脱机密码用户取消,验证码-7");
                                if (PosConfig.getInstance().getPinVerifyType() == 1) {//脱机密文
                                    PosEmvCoreManager.getDefault().EmvSetEncryPinResult(-7);
                                } else {
                                    PosEmvCoreManager.getDefault().EmvSetPlainVerifyResult(-7);
                                }
                            }
                            pinpad_listener.onCancel();
                        }

                        return;
                    // For an online source the result is 0 or -14 depending on
                    // CapabilityConfig.emvLoadAllowed; other sources only get onConfirm.
                    case 65532:
                        PinBeepStart();
                        if (i == 131) {//确认时按确认键
                            if (CapabilityConfig.getInstance().emvLoadAllowed) {
                                Logger.debug(this.getClass(), "联机密码直接确认输入,强制pin by pass，验证码 0");
                                PosEmvCoreManager.getDefault().EmvSetOnlinePinResult(0);
                            } else {
                                Logger.debug(this.getClass(), "联机密码直接确认输入,验证码-14");
                                PosEmvCoreManager.getDefault().EmvSetOnlinePinResult(-14);
                            }
                        }

                        pinpad_listener.onConfirm(null, true);
                        return;
                    // -7 is set only for an online source; every source gets onError with the raw
                    // code.
                    case 65230:
                        if (i == 131) {//联机密码
                            PosEmvCoreManager.getDefault().EmvSetOnlinePinResult(-7);
                        }
                        pinpad_listener.onError(j);
                        return;
                    // Online sources get 0 or -14 as in 65532, offline sources -14 for the current
                    // verify type; all end in onConfirm.
                    case 65231:
                        if (i == 131) {//联机密码
                            if (CapabilityConfig.getInstance().emvLoadAllowed) {
                                Logger.debug(this.getClass(), "联机密码直接确认输入,强制pin by pass，验证码 0");
                                PosEmvCoreManager.getDefault().EmvSetOnlinePinResult(0);
                            } else {
                                Logger.debug(this.getClass(), "联机密码直接确认输入,验证码-14");
                                PosEmvCoreManager.getDefault().EmvSetOnlinePinResult(-14);
                            }
                        } else if (i == 134 || i == 135) {
                            Logger.debug(this.getClass(), "脱机密码直接确认，验证码-14");
                            if (PosConfig.getInstance().getPinVerifyType() == 1) {//脱机密文
                                PosEmvCoreManager.getDefault().EmvSetEncryPinResult(-14);
                            } else {
                                PosEmvCoreManager.getDefault().EmvSetPlainVerifyResult(-14);
                            }

                        }
                        pinpad_listener.onConfirm(null, true);
                        return;
                    // No EMV result is set for this code; only the listener hears it.
                    case 65229:
                        pinpad_listener.onError(j);
                        return;
                    // The branch logged as an input timeout: online sources get -14, offline
                    // sources -14 for the current verify type, then onError.
                    case 65535:
                        if (i == 131) {//联机密码
                            Logger.error(this.getClass(), "联机密码输入超时,验证码-14");
                            PosEmvCoreManager.getDefault().EmvSetOnlinePinResult(-14);
                        } else if (i == 134 || i == 135) {
                            Logger.error(this.getClass(), "脱机密码输入超时,验证码-14");
                            if (PosConfig.getInstance().getPinVerifyType() == 1) {//脱机密文
                                PosEmvCoreManager.getDefault().EmvSetEncryPinResult(-14);
                            } else {
                                PosEmvCoreManager.getDefault().EmvSetPlainVerifyResult(-14);
                            }
                        }
                        pinpad_listener.onError(j);
                        return;
                    // Any other code sets -13 only for an online source and is passed to onError.
                    default:
                        if (i == 131) {
                            PosEmvCoreManager.getDefault().EmvSetOnlinePinResult(-13);
                        }
                        pinpad_listener.onError(j);
                        return;
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onKeyboardInput(PosSecurityManager posSecuritymanager, int i) {
            LogUtil.log("onKeyboardInput:", i, this.getClass());
            // Codes 0..0x24 (36) beep and go to onInput with 0 as the second argument; other codes
            // are only logged.
            if (0 <= i && i <= 0x24) {
                PinBeepStart();
                try {
                    pinpad_listener.onInput(i, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onPedKeyManageRet(PosSecurityManager posSecuritymanager, int i) {
            LogUtil.log("onPedKeyManageRet:", i, this.getClass());
        }

        @Override
        public void onKeyboardShow(PosSecurityManager posSecuritymanager, byte keyLayout[], int timeout) {
            // Handles only the first show per entry: ListenerLock stays true until the next input
            // method clears it. The layout length is kept in SpButtonNum for setPinpadLayout. In
            // keyBoardMode 0 the PED's layout is saved to randomKeys, and the listener is shown a
            // copy with positions 0..8 and 10 replaced by ordered digits, while index 9 and later
            // positions keep the PED's bytes.
            byte orderedKeys[];
            int keyCount;
            Logger.debug(this.getClass(), "onKeyboardShow: length = " + keyLayout.length + " data = " + HexUtil.toHex(keyLayout, keyLayout.length));
            LogUtil.log("onKeyboardShow: timeout = ", timeout, this.getClass());
            if (ListenerLock) {
                return;
            }
            try {
                // Set before the work below, so an exception still blocks later show events of
                // this entry.
                ListenerLock = true;
                SpButtonNum = keyLayout.length;
                if (keyBoardMode == 0) {
                    // A layout shorter than 11 bytes makes the write to index 10 throw, and the
                    // event is dropped with ListenerLock already set.
                    randomKeys = new byte[keyLayout.length];
                    keyCount = keyLayout.length;
                    orderedKeys = new byte[keyCount];
                    System.arraycopy(keyLayout, 0, randomKeys, 0, keyLayout.length);
                    System.arraycopy(keyLayout, 0, orderedKeys, 0, keyLayout.length);
                    // keys shown in order: '1'..'9' then '0'
                    orderedKeys[0] = (byte) 49;
                    orderedKeys[1] = (byte) 50;
                    orderedKeys[2] = (byte) 51;
                    orderedKeys[3] = (byte) 52;
                    orderedKeys[4] = (byte) 53;
                    orderedKeys[5] = (byte) 54;
                    orderedKeys[6] = (byte) 55;
                    orderedKeys[7] = (byte) 56;
                    orderedKeys[8] = (byte) 57;
                    orderedKeys[10] = (byte) 48;
                    Logger.debug(this.getClass(), "onKeyboardShow: 乱序按键 " + HexUtil.toHex(randomKeys, randomKeys.length));
                    Logger.debug(this.getClass(), "onKeyboardShow: Random button " + HexUtil.toHex(randomKeys, randomKeys.length));
                    Logger.debug(this.getClass(), "onKeyboardShow: 顺序按键" + HexUtil.toHex(orderedKeys, keyCount));
                    Logger.debug(this.getClass(), "onKeyboardShow: Sequence button " + HexUtil.toHex(orderedKeys, keyCount));
                    pinpad_listener.onPinpadShow(orderedKeys);
                    return;
                }

                // In any mode other than 0 the PED's layout is forwarded unchanged.
                pinpad_listener.onPinpadShow(keyLayout);
            } catch (Exception e) {
            }
        }


    }

}
