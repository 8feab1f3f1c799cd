package com.tormerix.services;
import android.support.v4.media.p_2;

import androidx.fragment.app.o_2;
import com.tormerix.base.application.BaseApplicationService;
import com.pos.sdk.security.PedKcvInfo;
import com.pos.sdk.security.PosSecurityManager;

import app.crypto2.StringUtil;

import annotations.NonNull;

import app.pos.device.PosSecurityFacade;
import app.pos.device.PosConfig;
import app.pos.device.HexUtil;
import app.trace.TaggedLog;
import app.payment.LogUtil;
import app.pboc.HexDumpLogger;
import app.pboc.HexLogger;
import logging.Logger;
import text.MessageFormatter;

public class PinpadBinder extends BaseApplicationService {
    private PosSecurityFacade spdev = new PosSecurityFacade();
    private PosSecurityManager mPosSecManager = PosSecurityManager.getDefault();
    private PinEventListener pinEventListener = new PinEventListener();
    private boolean ListenerLock = false;
    private boolean isDukptKey = false;

    @android.webkit.JavascriptInterface
    public void inputOnlinePinDukpt(int grpid, int fmt, int timeout, @NonNull String panBlock, @NonNull byte[] lenLimit) throws Exception {
        Logger.info(getClass(), "进入inputOnlinePinDukpt");
        TaggedLog.log("panBlock ", panBlock,
                IntValueLog.log("timeout ", timeout, IntValueLog.log("fmt ", fmt, IntValueLog.log("grpid ", grpid, getClass(), this), this), this));
        validateNull(lenLimit,"lenLimit");

        ListenerLock = false;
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
        int ret = mPosSecManager.PedGetPinBlock(2, grpid, fmt, timeout * 1000, formatpin, lenstr);
        LogUtil.log("PedGetPinBlock iRet = ",ret,getClass());
    }

    @android.webkit.JavascriptInterface
    public void inputOnlinePinSM4ByArea(int area, int index, @NonNull String panBlock, @NonNull byte[] lenLimit) throws Exception {
        inputOnlinePinSM4ByArea(area, index, 60000, panBlock, lenLimit);
    }

    @android.webkit.JavascriptInterface
    public boolean loadDukptEncTIK(int grpid, @NonNull String tik, @NonNull String ksn, String kcv) throws Exception {
        Logger.info(getClass(), "loadDukptEncTIK");
        validateNull(tik, "tik");
        validateNull(ksn, "ksn");
        byte[] tikv = HexUtil.toBytes(tik, tik.length());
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
                return KeyTools.SaveKey(index, 21, o_2.a("havetlk&", tik, "&", ksn));
            } else {
                return false;
            }
        }
    }

    @android.webkit.JavascriptInterface
    public boolean loadDukptTIK(int grpid, @NonNull String tik, @NonNull String ksn, String kcv) throws Exception {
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
                return KeyTools.SaveKey(index, 21, p_2.a(tik, "&", ksn));
            } else {
                return false;
            }
        }
    }

    public boolean loadDukptTIKByBDK(int grpid, @NonNull byte[] bdk, @NonNull byte[] ksn) throws Exception {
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
                if (LoadKey(2, 62, 4, 60, bufIn.length, bufIn, 1, bufB)) {
                    if (LoadKey(2, 62, 5, 57, bufIn.length, bufIn, 1, bufB)) {
                        setAreaIndex(area,index,4);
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
        Logger.info(getClass(), "loadWorkKey");
        validateW9110();
        if (keyValue == null) {
            throw new Exception("KeyValue cannot be null");
        } else if (keyValue.length() % 2 > 0) {
            throw new Exception("The length of keyValue cannot be divisible by 2");
        } else {
            byte[] bufIn = HexUtil.toBytes(keyValue, keyValue.length());
            return spdev.writeTakPlain(bufIn, bufIn.length) > 0;
        }
    }

    @android.webkit.JavascriptInterface
    public boolean loadMacKeySM4ByArea(int area, int index, @NonNull String keyValue, String kcv) throws Exception {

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
                KeyTools.SaveUploadKeyFile(1,2,0,0,key,1);
                sTlk();
                return true;
            }
        }
    }

    @android.webkit.JavascriptInterface
    public boolean loadMainKeyByArea(int area,int index, @NonNull String key) throws Exception {
        Logger.info(getClass(), "loadMainKeyByArea");
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateMinNumber(index, "index", 1);
        validateMaxNumber(index, "index", 1000);

        byte[] bufIn = HexUtil.toBytes(key, key.length());
        IntValueLog.log("AIDL master key index is:", index,
                IntValueLog.log("AIDL主密钥索引为:", index, getClass(), this), this);

        byte[] buf5 = new byte[5];
        if (LoadKey(0, 0, 2, 62, bufIn.length, bufIn, 0, buf5)) {
            try {
                mPosSecManager.SysSetWriteKeyResult(0);
            }catch (Exception e) {
            }
            setAreaIndex(area,index,2);
            if (KeyTools.SaveKey(getKeyIndex(area,2,index), 2, key)) {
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
        Logger.info(getClass(), "loadMainKeySM4ByArea");
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateMinNumber(index, "index", 1);
        validateMaxNumber(index, "index", 1000);
        validateEqual(key.length(),"key.length()",32);

        byte[] bufIn = HexUtil.toBytes(key, key.length());
        IntValueLog.log("AIDL master key index is:", index,
                IntValueLog.log("AIDL主密钥索引为:", index, getClass(), this), this);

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
                Logger.info(StringValueLog.log("tmp密钥计算kcv为 = ", kcvplain, getClass(), this),
                        "TMP key calculates KCV = " + kcvplain);
                if (kcvplain.startsWith(kcv)) {
                    Logger.info(getClass(), "kcv比对正确");
                    Logger.info(getClass(), "KCV is correct");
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
}
