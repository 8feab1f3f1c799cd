package com.tormerix.services;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.RemoteException;
import android.webkit.JavascriptInterface;

import com.tormerix.base.application.BaseBinder;
import com.pos.sdk.emvcore.PosEmvCoreManager;
import com.pos.sdk.security.PosSecurityManager;

import annotation.NonNull;
import app.crypto2.StringUtil;
import app.pos.device.FileUtils;
import app.pos.device.HexUtil;
import app.pos.device.HexUtils;
import app.pos.device.PosConfig;
import app.pos.device.TlvUtil;
import barcode.LogHelper;
import emv.EmvConfig;
import logging.Logger;
import app.payment.CapabilityConfig;
import app.payment.LogUtil;
import app.pboc.HexDumpLogger;
import text.MessageFormatter;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;

public class PinpadBinder extends BaseBinder {

    private EmvConfig pinpad_listener = null;
    private PosSecurityManager mPosSecManager = PosSecurityManager.getDefault();
    private PosConfig mPosApp = PosConfig.getInstance();
    private PinEventListener pinEventListener = new PinEventListener();
    private int keyBoardMode = 1;
    private byte[] randomKeys = null;
    private PinpadBroadcastReceiver pinpadBroadcastReceiver = null;
    private boolean beep = true;
    private int SpButtonNum = 0;
    private boolean ListenerLock = false;//EmvPinpadListener非空锁
    private boolean isDukptKey = false;
    private sensorBroadcastReceiver receiver = null;
    private String AlgPaddingMode = "RSA/ECB/PKCS1Padding";

    @JavascriptInterface
    public boolean loadWorkKey(int tmkId, int keyType, int keyId, @NonNull String keyValue, String kcv) throws Exception {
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
        validateMinNumber(index, "rsa index", 0);
        validateMaxNumber(index, "rsa index", 20);
        KeyTools.DeleteKey(index, 18);
        KeyTools.DeleteKey(index, 17);
    }

    @JavascriptInterface
    public void setOnPinInputListener(@NonNull EmvConfig emvPinpadListener) throws Exception {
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
        beep = flag;
    }

    /**
     * 设置按键音
     */
    @JavascriptInterface
    public void setPinpadClickBeepAssert(@NonNull String pinpadClickBeepAssert) throws IOException {
        //将存放于assets的wav文件拷贝至sdcard中
        FileUtils.copyAssetToFile(androidContext, pinpadClickBeepAssert, "/sdcard/pinpadService/raw/", "beep.wav");
        Logger.debug(this.getClass(), "Click文件是否存在" + new File("/sdcard/pinpadService/raw/" + "beep.wav").exists());
        Logger.debug(this.getClass(), "Is it The Click file exists " + new File("/sdcard/pinpadService/raw/" + "beep.wav").exists());
    }

    /**
     * 设置软件键盘布局
     *
     * @param newPinpadLayout 键盘布局
     */
    public void setPinpadLayout(@NonNull byte[] newPinpadLayout) throws Exception {
        setPinpadLayout(newPinpadLayout, false);
    }

    @JavascriptInterface
    public void setPinpadMode(int mode) throws Exception {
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
        Logger.debug(this.getClass(), "Click文件是否存在" + new File("/sdcard/pinpadService/raw/" + "voice.wav").exists());
        Logger.debug(this.getClass(), "Is it The Click file exists " + new File("/sdcard/pinpadService/raw/" + "voice.wav").exists());
    }

    @JavascriptInterface
    public void setRsaAlgPaddingMode(@NonNull String algPaddingMode) throws Exception {
        validateNull(algPaddingMode, "alg and padding mode");
        AlgPaddingMode = algPaddingMode;
    }

    public byte[] signBySha256WithRsa(int rsaIndex, String content) throws Exception {
        validateMinNumber(rsaIndex, "rsa index", 0);
        validateMaxNumber(rsaIndex, "rsa index", 20);
        Signature sign = Signature.getInstance("SHA256withRSA");
        sign.initSign(getPrivateKey(KeyTools.GetKeyBytes(rsaIndex, 18)));
        sign.update(content.getBytes("UTF-8"));
        return sign.sign();
    }

    @JavascriptInterface
    public boolean storeCertificate(int certIndex, @NonNull byte[] certData) throws Exception {
        validateMinNumber(certIndex, "certIndex", 0);
        validateMaxNumber(certIndex, "certIndex", 20);
        validateNull(certData, "certData");
        return KeyTools.SaveKey(certIndex, 19, certData);
    }

    public boolean verifySignBySha256WithRsa(int rsaIndex, byte[] sig, String content) throws Exception {
        validateMinNumber(rsaIndex, "rsa index", 0);
        validateMaxNumber(rsaIndex, "rsa index", 20);
        Signature sign = Signature.getInstance("SHA256withRSA");
        sign.initVerify(getPublicKey(KeyTools.GetKeyBytes(rsaIndex, 17)));
        sign.update(content.getBytes("UTF-8"));
        return sign.verify(sig);
    }

    public void inputOnlinePinByArea(int area, int mkId, int timeout, @NonNull String pan, @NonNull byte[] pinLens) throws Exception {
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
        if (!LoadTpkOfArea(area, mkId)) {
            PosEmvCoreManager.getDefault().EmvSetOnlinePinResult(-13);
            throw new Exception("Load TPK failure");
        }

        String keyLens = "";
        Logger.debug(this.getClass(), "进入inputOnlinePin");
        LogUtil.log("timeout: ", timeout, StringLogger.logConcat("panBlock为 ", pan, this.getClass(), this));

        for (int i = 0; i < pinLens.length; i++) {
            keyLens = keyLens + pinLens[i];
            if (i < pinLens.length - 1) {
                keyLens = keyLens + ",";
            }
        }

        if(TlvUtil.getProperty("ro.scan.ifpinpadservicesupport", "false").equals("true")){
            Logger.debug(this.getClass(),"存在系统pinpad服务！！使用系统服务");
            Logger.debug(this.getClass(),"Exist pinpad system service!Use system services");
            pinpadBroadcastReceiver = new PinpadBroadcastReceiver(pinpad_listener,androidContext);
            androidContext.registerReceiver(pinpadBroadcastReceiver, new IntentFilter("recvpinblock"));
            Intent it = new Intent("startgetpinblock");
            it.putExtra("amount",PosConfig.getInstance().deviceHelper.getAmount());
            it.putExtra("panblock",pan);
            it.putExtra("timeout","60000");
            it.putExtra("tpkindex",String.valueOf(63));
            it.putExtra("lenlimit",keyLens);
            it.putExtra("format","0");
            it.putExtra("beep",beep);
            androidContext.sendBroadcast(it);
            return ;
        }else{
            //设置按键事件并且获取Pinblock的值
            ListenerLock = false;
            isDukptKey = false;
            mPosSecManager.registerListener(pinEventListener);
            Logger.debug(StringLogger.logConcat("Set length to ", keyLens, StringLogger.logConcat("设置长度为 ", keyLens, this.getClass(), this), this), "设置卡号为 " + mPosApp.deviceHelper.getCardNumber());
            Logger.debug(this.getClass(), "Set the card number as " + mPosApp.deviceHelper.getCardNumber());

            String acctNum = pan;
            byte[] pinblock = new byte[24];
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
            System.arraycopy(acctNum.getBytes(), 0, pinblock, 0, 16);
            System.arraycopy(new byte[8], 0, pinblock, 16, 8);
            int ret = 0;

            Logger.debug(this.getClass(), "pinkeyindex = 63");
            ret = mPosSecManager.PedGetPinBlock(1, 63, 0, timeout, pinblock, keyLens);
            LogUtil.log("setPinLengthLimit iRet = ", ret, this.getClass());
        }
    }

    public void inputOnlinePinSM4ByArea(int area, int mkId, int timeout, @NonNull String pan, @NonNull byte[] pinLens) throws Exception {
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateMinNumber(mkId, "mkid", 1);
        validateMaxNumber(mkId, "mkid", 1000);
        if (timeout < 0) {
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

        LogUtil.log("timeout: ", timeout, StringLogger.logConcat("panBlock is ", pan, StringLogger.logConcat("panBlock为 ", pan, this.getClass(), this), this));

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
        Logger.debug(StringLogger.logConcat("Set length to ", keyLens, StringLogger.logConcat("设置长度为 ", keyLens, this.getClass(), this), this), "设置卡号为 " + mPosApp.deviceHelper.getCardNumber());
        Logger.debug(this.getClass(), "Set the card number as " + mPosApp.deviceHelper.getCardNumber());

        String acctNum = pan;
        byte[] pinblock = new byte[24];
        if (acctNum == null) {
            acctNum = "0000000000000000";
        } else if (acctNum.length() < 13) {
            acctNum = String.format(String.format("%%0%dd", Integer.valueOf(16 - acctNum.length())), Integer.valueOf(0)).concat(acctNum);
        }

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
        if (newPinpadLayout.length == 96) {
            pinPadCanClickAddFunctionBtn = false;
        }
        Logger.debug(this.getClass(), "cancleMode:" + pinPadCanClickAddFunctionBtn);
        Logger.debug(this.getClass(), "ifSupportPinPadCancleMode():" + CapabilityConfig.getInstance().isPinPadCancelMode());
        System.arraycopy(newPinpadLayout, 0, pinpadLayout, 0, newPinpadLayout.length);

        int iret = 0;
        if (keyBoardMode == 0) {//乱序键盘模式：先将固定布局转换为乱序布局
            byte[] tmplayout = new byte[pinpadLayout.length];
            switchFixToRandomBytes(tmplayout, pinpadLayout, randomKeys);//存储到tmplayout中
            Logger.debug(ByteArrayLogger.appendBytes(tmplayout, tmplayout.length, new StringBuilder("inputOnlinePin:转换完成的乱序按键位置为 = "), this.getClass(), this),
                    "InputOnlinePin: the switch completes the chaotic sequence key position = " + HexUtil.bytesToHexString(tmplayout, tmplayout.length));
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

    private byte[] mac(@NonNull byte[] data, int keyIndex) throws Exception {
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
        byte[] v3 = HexUtils.bytesToHex(Arrays.copyOfRange(v2, v2.length - 8, v2.length)).getBytes();//把字节码转换为字符串

        Logger.debug(this.getClass(), "TM2:" + HexUtils.bytesToHex(v3));
        String key = HexUtils.bytesToHex(Arrays.copyOfRange(v3, 0, 8));
        Logger.debug(StringLogger.logConcat("TM3:", key, this.getClass(), this), "encryptDataByindex:[index] = " + keyIndex + " [data] = " + key);
        key = encryptDataByindex(keyIndex, key);

        Logger.debug(this.getClass(), "TM4--das:" + key);
        v2 = HexUtils.hexToBytes(key);
        Logger.debug(this.getClass(), "TM4:" + HexUtils.bytesToHex(v2));
        v2 = HexUtils.xor(v2, Arrays.copyOfRange(v3, 8, 16));//xor模式
        key = encryptDataByindex(keyIndex, HexUtils.bytesToHex(v2));
        Logger.debug(this.getClass(), "TM5:" + key);
        return Arrays.copyOfRange(key.getBytes(), 0, 8);
    }

    //将公钥转换为RSAPublicKey
    public byte[] covertPublicKey(byte[] modulus, byte[] publicExponent) {
        try {
            BigInteger bigIntModulus = new BigInteger(modulus);
            BigInteger bigIntPublicExponent = new BigInteger(publicExponent);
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
        byte[] v3 = HexUtils.bytesToHex(Arrays.copyOfRange(v2, 0, 16)).getBytes();

        Logger.debug(this.getClass(), "TM2:" + HexUtils.bytesToHex(v3));
        String key = HexUtils.bytesToHex(Arrays.copyOfRange(v3, 0, 16));
        Logger.debug(this.getClass(), "TM3:" + key);
        key = encryptDataBySnKey(key);

        Logger.debug(this.getClass(), "TM4--das:" + key);
        v2 = HexUtils.hexToBytes(key);
        Logger.debug(this.getClass(), "TM4:" + HexUtils.bytesToHex(v2));
        v2 = HexUtils.xor(v2, Arrays.copyOfRange(v3, 16, 32));//xor模式
        key = encryptDataBySnKey(HexUtils.bytesToHex(v2));
        Logger.debug(this.getClass(), "TM5:" + key);
        return Arrays.copyOfRange(key.getBytes(), 0, 8);
    }

    @JavascriptInterface
    public boolean loadDukptTLK(@NonNull byte[] keyValue) throws Exception {
        Logger.debug(this.getClass(), "loadDukptTLK");
        validateNull(keyValue, "tlk");
        int ret = LoadKeyI(0, 0, 1, 1, keyValue.length, keyValue, 0, new byte[5]);
        LogUtil.log("loadDukptTLK [ret] = ", ret, this.getClass());
        if (ret == 0) {
            //TLK加载成功，保存TLK
            return KeyTools.SaveKey(1, 20, HexUtil.encodeHex(keyValue, 0, keyValue.length));
        } else if (ret == 65223) {
            Logger.debug(this.getClass(), "原来设备存在TLK，准备执行format操作");
            Logger.debug(this.getClass(), "The original device has TLK，prepare to perform the format operation");
            try {
                format();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return loadDukptTLK(keyValue);
        } else {
            return false;
        }
    }
}
