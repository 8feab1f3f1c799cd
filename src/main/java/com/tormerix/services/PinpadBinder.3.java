package com.tormerix.services;
import android.webkit.JavascriptInterface;
import com.tormerix.base.application.BaseBinder;
import com.pos.sdk.security.PosSecurityManager;
import com.pos.sdk.utils.PosByteArray;

import annotation.NonNull2;
import app.pboc.HexDumpLogger;
import app.pboc.HexLogger;
import app.payment.HexUtils;
import app.payment.LogUtil;
import app.pos.device.AsciiHexCodec;
import app.pos.device.DesCodec;
import app.pos.device.HexUtil;
import app.pos.device.KeySoundPlayer;
import app.pos.device.PosConfig;
import app.pos.device.PosSecurityFacade;
import app.pos.device.Sm4Codec;
import app.trace.TaggedLog;
import barcode.LogHelper;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.List;
import logging.Logger;

public class PinpadBinder extends BaseBinder {
    private PosSecurityFacade spdev =new PosSecurityFacade();
    private PosSecurityManager mPosSecManager=PosSecurityManager.getDefault();
    private boolean ifDebufSN=false;

    @JavascriptInterface
    public boolean LoadKey(final int srcKeyType, final int srcKeyIdx, final int dstKeyType, final int dstKeyIdx, final int dstKeyLen, @NonNull2 final byte[] bufIn, final int mode, byte[] aucCheckBufIn) throws Exception {
        boolean ret = false;

        byte[] aucCheckBufOut = new byte[aucCheckBufIn.length + 1];
        Logger.warn(getClass(), "LoadKey:");
        Logger.warn(getClass(), "srcKeyType:" + srcKeyType + " srcKeyIdx:" + srcKeyIdx + " dstKeyType:" + dstKeyType + " dstKeyIdx:" + dstKeyIdx + " dstKeyLen:" + dstKeyLen + " bufIn:" + HexUtil.toHexDump(bufIn, bufIn.length));
        Logger.warn(getClass(), "mode:" + mode);
        int[] checkList = HexUtils.KEY_TYPES;
        validateInclude(srcKeyType, "srcKeyType", checkList);
        validateInclude(dstKeyType, "dstKeyType", checkList);

        Logger.warn(getClass(), "aucCheckBufIn:" + HexUtil.toHexDump(aucCheckBufIn, aucCheckBufIn.length));
        aucCheckBufOut[0] = (byte) aucCheckBufIn.length;
        System.arraycopy(aucCheckBufIn, 0, aucCheckBufOut, 1, aucCheckBufIn.length);
        int ret1 =spdev.writeKeyWithKcv(srcKeyType, srcKeyIdx, dstKeyType, dstKeyIdx, 0, dstKeyLen,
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
    public int LoadKeyI(final int srcKeyType, final int srcKeyIdx, final int dstKeyType, final int dstKeyIdx, final int dstKeyLen, @NonNull2 final byte[] bufIn, final int mode, byte[] aucCheckBufIn) throws Exception {
        int ret = 0;

        byte[] aucCheckBufOut = new byte[aucCheckBufIn.length + 1];
        Logger.debug(getClass(), "LoadKey:");
        StringBuilder builder = new StringBuilder("srcKeyType:").append(srcKeyType).append(" srcKeyIdx:").append(srcKeyIdx).append(" dstKeyType:").append(dstKeyType).append(" dstKeyIdx:").append(dstKeyIdx).append(" dstKeyLen:").append(dstKeyLen).append(" bufIn:");
        LogUtil.log("mode:", mode, HexLogHelper.logHex(bufIn, bufIn.length, builder, getClass(), this));
        int[] checkList = HexUtils.KEY_TYPES;
        validateInclude(srcKeyType, "srcKeyType", checkList);
        validateInclude(dstKeyType, "dstKeyType", checkList);

        HexLogger.log(aucCheckBufIn, aucCheckBufIn.length, new StringBuilder("aucCheckBufIn:"), getClass());
        aucCheckBufOut[0] = (byte) aucCheckBufIn.length;
        System.arraycopy(aucCheckBufIn, 0, aucCheckBufOut, 1, aucCheckBufIn.length);
        ret = spdev.writeKeyWithKcv(srcKeyType, srcKeyIdx, dstKeyType, dstKeyIdx, 0, dstKeyLen,
                bufIn, mode, aucCheckBufOut);
        return ret;

    }
    @JavascriptInterface
    public boolean LoadKeySM4(final int srcKeyType, final int srcKeyIdx, final int dstKeyType, final int dstKeyIdx, final int dstKeyLen, @NonNull2 final byte[] bufIn, final int mode, byte[] aucCheckBufIn) throws Exception {
        boolean ret = false;
        byte[] aucCheckBufOut = new byte[aucCheckBufIn.length + 1];
        Logger.debug(getClass(), "LoadKey:");
        StringBuilder builder = new StringBuilder("srcKeyType:").append(srcKeyType).append(" srcKeyIdx:").append(srcKeyIdx).append(" dstKeyType:").append(dstKeyType).append(" dstKeyIdx:").append(dstKeyIdx).append(" dstKeyLen:").append(dstKeyLen).append(" bufIn:");
        LogUtil.log("mode:", mode, HexLogHelper.logHex(bufIn, bufIn.length, builder, getClass(), this));
        int[] checkList = HexUtils.KEY_TYPES;
        validateInclude(srcKeyType, "srcKeyType", checkList);
        validateInclude(dstKeyType, "dstKeyType", checkList);

        HexLogger.log(aucCheckBufIn, aucCheckBufIn.length, new StringBuilder("aucCheckBufIn:"), getClass());
        aucCheckBufOut[0] = (byte) aucCheckBufIn.length;
        System.arraycopy(aucCheckBufIn, 0, aucCheckBufOut, 1, aucCheckBufIn.length);
        int ret1;
        if (ifDebufSN){
            ret1 =spdev.writeKeyWithKcv(srcKeyType, srcKeyIdx, dstKeyType, dstKeyIdx, 0, dstKeyLen,
                    bufIn, mode, aucCheckBufOut);
        }else{
            ret1 =spdev.writeKeyWithKcv(srcKeyType, srcKeyIdx, dstKeyType, dstKeyIdx, 32, dstKeyLen,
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
        boolean ret = false;
        // 参数校验
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateMinNumber(mkid, "mkid", 1);
        validateMaxNumber(mkid, "mkid", 1000);
        int[] checkList = HexUtils.KEY_TYPES;
        validateInclude(keyType, "keyType", checkList);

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
    public boolean UpdateMainKeyByArea(int area, int mkid, @NonNull2 String key) throws Exception {
        boolean ret = false;
        Logger.debug(getClass(), "UpdateMainKeyByArea");
        validateNull(key, "key");

        String oldKey = KeyTools.GetKeyString(getKeyIndex(area, 2, mkid), 2);
        if (oldKey == null) {
            throw new Exception("The main key is not loaded,unable to update,use the loadMainKeyByArea interface for the first time");
        }
        Logger.debug(getClass(), "原tmk明文为 ***");
        Logger.debug(getClass(), "The original TMK is in clear text is ***");
        Logger.debug(TextLogHelper.logText("待更新key为 ", key, getClass(), this), "To update key for  " + key);

        if (oldKey.startsWith("havetlk")) {
            throw new Exception("This interface cannot support TMK updates with top-level TLK");
        } else {
            String newKey = DesCodec.decrypt(key, oldKey, 1);
            TaggedLog.logWithTag("Decrypt the key is  ", "***", TextLogHelper.logText("解密完密钥为 ", "***", getClass(), this));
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
    public boolean UpdateMainKeySM4ByArea(int area, int mkid, @NonNull2 String key) throws Exception {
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
            byte[] newDecryptData = Sm4Codec.decrypt(keyBuf, keyDecodeKey);
            Logger.debug(getClass(), "解密完密钥为 ***");
            Logger.debug(getClass(), "Decrypt the key  ***");
            ret = loadMainKeySM4ByArea(area, mkid, HexUtil.toHex(newDecryptData, 0, newDecryptData.length));
        }
        return ret;
    }

    @JavascriptInterface
    public boolean addKeyOwner(int area, int mkid, int keyType, @NonNull2 String ownerPackName) throws Exception {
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
            allowedPkString = new ArrayList<>();
            allowedPkString.add(ownerPackName);
        }
        ret = KeyTools.SaveKeyOwner(getKeyIndex(area, keyType, mkid), keyType, allowedPkString);

        return ret;
    }

    @JavascriptInterface
    public int calDesForDukpt(int desType, int groupNum, byte[] initVector, int desLen, @NonNull2 byte[] bufIn, PosByteArray bufOut, PosByteArray sessionKey) {
        int ret;
        HexDumpLogger.log(bufIn, 0, bufIn.length, new StringBuilder("进入calDesForDukpt:"), getClass());
        if (initVector == null) {
            initVector = new byte[16];
        }
        ret = mPosSecManager.PedDukptDes(desType, groupNum, initVector, desLen, bufIn, sessionKey , bufOut );
        return ret;
    }

    @JavascriptInterface
    public int calMacForDukpt(int macType, int groupNum, byte[] bufIn, PosByteArray bufOut, PosByteArray sessionKey) {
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

        final byte[] dataBuf = new byte[9];
        dataBuf[0] = (byte)8;

        validateMinNumber(areaId, "area", 1);
        validateMaxNumber(areaId, "area", 60);
        validateMinNumber(mkid, "mkid", 1);
        validateMaxNumber(mkid, "mkid", 1000);

        if (!LoadTmkOfArea(areaId,mkid)) {
            throw new Exception("Failed to load TMK");
        }

        return spdev.getKcvString(2, 62, 0, dataBuf);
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

        if (!LoadTlkOfArea(areaId)) {
            throw new Exception("Failed to load TLK");
        }

        return spdev.getKcvString(2, 61, 0, dataBuf);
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
        switch (keytype) {
            case 1: {
                if (!LoadTpkOfArea(areaId, mkid)) {
                    return null;
                }
                keyIndex = 63;
                break;
            }
            case 2: {
                if (!LoadTekOfArea(areaId, mkid)) {
                    return null;
                }
                keyIndex = 59;
                break;
            }
            case 3: {
                if (!LoadTakOfArea(areaId, mkid)) {
                    return null;
                }
                keyIndex = 60;
                break;
            }
            default:{
                throw new Exception("KeyType does not exist");
            }
        }

        return spdev.getKcvString(2, keyIndex, 0, dataBuf);
    }

    @JavascriptInterface
    public String calcMAC(@NonNull2 String macData, int macMode) throws Exception {
        validateW9110();
        String macString = null;
        if (macData == null) {
            throw new Exception("Data should not be null");
        }
        if (!(macMode == 0 || macMode == 1 || macMode == 2  || macMode == 3)) {
            throw new Exception("MAC encryption mode error");
        }
        if (macMode == 3) {
            byte[] output = mac(macData);
            Class outputLogClass = HexLogHelper.logHex(output, output.length, new StringBuilder("计算MAC后的数据："), getClass(), this);
            HexLogger.log(output, output.length, new StringBuilder("Calculate the data after the MAC："), outputLogClass);

            macString = HexUtil.toHex(output, 0, output.length);
            return macString;
        }
        byte[] macOutBuf = new byte[16];
        byte[] macBuf = new byte[8];
        int len = LengthCalculator.lengthModulo(macData, 2, macData.length() / 2);
        byte[] dataBuf = new byte[len];
        byte[] hexData = macData.toString().getBytes();
        dataBuf = AsciiHexCodec.decode(hexData, 0, hexData.length, false);
        spdev.getMac(2, dataBuf.length, dataBuf, macOutBuf, macMode);
        System.arraycopy(macOutBuf, 0, macBuf, 0, 8);
        Class macLogClass = HexLogHelper.logHex(macBuf, 8, new StringBuilder("计算MAC后的数据："), getClass(), this);
        HexLogger.log(macBuf, 8, new StringBuilder("Calculate the data after the MAC："), macLogClass);

        macString = HexUtil.toHex(macBuf, 0, 8);

        return macString;
    }

    @JavascriptInterface
    public String calcMACByArea(int area, int mkid, @NonNull2 String macData,int macMode) throws Exception {

        // 规则检测
        validateNull(macData, "data");
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateMinNumber(mkid, "mkid", 1);
        validateMaxNumber(mkid, "mkid", 1000);
        if (!(macMode == 0 || macMode == 1 || macMode == 2 || macMode == 3 || macMode == 4)) {
            Logger.exception(getClass(), new Exception("MAC加密模式错误"));
            Logger.exception(getClass(), new Exception("MAC encryption mode error"));
            throw new Exception("MAC encryption mode error");
        }
        if (!OwnerPermission(area, mkid, 4)) {
            Logger.error(getClass(), "用户非法，请添加owner列表");
            Logger.error(getClass(), "Users of illegal，please add the owner list");
            throw new Exception("Users of illegal，please add the owner list");
        }
        if (!LoadTakOfArea(area, mkid)) {
            throw new Exception("Failed to load TAK");
        }

        if (macMode == 3){
            byte[] output = null;
            try {
                output = mac(macData, 57);
                String macString = HexUtil.toHex(output,0,output.length);
                return macString;
            }catch (Exception e){
                e.printStackTrace();
                return null;
            }
        }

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

        Class macLogClass = HexLogHelper.logHex(macBuf, 8, new StringBuilder("计算MAC后的数据："), getClass(), this);
        HexLogger.log(macBuf, 8, new StringBuilder("Calculate the data after the MAC："), macLogClass);

        String macString = HexUtil.toHex(macBuf, 0, 8);

        return macString;
    }

    @JavascriptInterface
    public String calcMACSM4ByArea(int area, int mkid, @NonNull2 String data, int mac_algorithm_mode) throws Exception {
        // 规则检测
        validateNull(data, "data");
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
                String macString = HexUtil.toHex(output,0,output.length);
                return macString;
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

        spdev.getMac(60, dataBuf.length, dataBuf, macOutBuf, mac_algorithm_mode);
        System.arraycopy(macOutBuf, 0, macBuf, 0, 8);

        Class macLogClass = HexLogHelper.logHex(macBuf, 8, new StringBuilder("计算MAC后的数据："), getClass(), this);
        HexLogger.log(macBuf, 8, new StringBuilder("Calculate the data after the MAC："), macLogClass);

        String macString = HexUtil.toHex(macBuf, 0, 8);
        return macString;
    }

    /**
     * 根据公钥模 公钥指数 封装公钥
     *
     * @param modulus
     * @param exponent
     * @return
     */
    public byte[] covertPublicKey(String modulus, String exponent) {
        BigInteger modulusBigInt = new BigInteger(modulus, 16);
        BigInteger exponentBigInt = new BigInteger(exponent, 16);

        KeyFactory keyFactory = null;
        try {
            keyFactory = KeyFactory.getInstance("RSA");
            RSAPublicKey key = (RSAPublicKey) keyFactory.generatePublic(new RSAPublicKeySpec(modulusBigInt, exponentBigInt));
            byte[] publicKey = key.getEncoded();
            return publicKey;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }
        return null;
    }

    @JavascriptInterface
    public byte[] decryptByRsaPri(int keyIdx, @NonNull2 byte[] bufIn) {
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
        boolean ret = false;

        Logger.debug(getClass(), "decryptByRsaPriAndLoadProtectKeyByArea");
        LogHelper.log(new StringBuilder("rsaIndex=").append(keyIdx).append(" encryptedData=").append(HexUtil.toHex(encData, 0, encData.length)).append(" area="), area, getClass());
        validateMinNumber(keyIdx, "rsa index", 0);
        validateMinNumber(area, "area", 0);
        validateNull(encData, "encryptedData");
        byte[] decData = decryptByRsaPri(keyIdx, encData);
        validateNull(decData, "decryptByRsaPri data");
        Logger.debug(getClass(), "decData=***");

        ret = loadProtectKeyByArea(area, HexUtil.toHex(decData, 0, decData.length));
        return ret;
    }

    @JavascriptInterface
    public byte[] decryptByRsaPub(int keyIdx, @NonNull2 byte[] bufIn) {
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

}
