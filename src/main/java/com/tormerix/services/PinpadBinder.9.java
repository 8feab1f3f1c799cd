package com.tormerix.services;

import android.webkit.JavascriptInterface;
import annotation.NonNull;
import com.tormerix.base.application.BaseBinder;
import com.pos.sdk.security.PedKcvInfo;
import com.pos.sdk.security.PosSecurityManager;
import app.pos.device.AsciiHexCodec;
import app.pos.device.HexUtil;
import app.pos.device.HexUtils;
import app.pos.device.PosConfig;
import app.pos.device.PosSecurityFacade;
import app.pos.device.TlvUtil;
import java.util.Arrays;
import logging.Logger;

public class PinpadBinder extends BaseBinder {

    private PosSecurityFacade spdev = new PosSecurityFacade();
    private PosSecurityManager mPosSecManager = PosSecurityManager.getDefault();
    private PosConfig mPosApp = PosConfig.getInstance();
    private boolean ListenerLock = false;
    private boolean isDukptKey = false;

    @JavascriptInterface
    public boolean decryptByRsaPriAndLoadProtectKeyByArea(int rsaindex, byte[] encMainPinKey, int area, int start, int end) throws Exception {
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
        System.arraycopy(tmp, start, decMainPinKey, 0, decMainPinKey.length);
        return loadProtectKeyByArea(mainPinkeyIndex, HexUtil.toHexString(decMainPinKey, 0, decMainPinKey.length));
    }

    @JavascriptInterface
    public boolean loadMainKey(final int index, @NonNull String mackey) throws Exception {
        Logger.log(this.getClass(), "loadMainKey");
        this.validateW9110();

        if (mackey == null) {
            throw new Exception("The key cannot be null");
        } else {
            byte[] mainKey = new byte[mackey.length() / 2 + mackey.length() % 2];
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


    private PinEventListener pinEventListener = new PinEventListener();

    @JavascriptInterface
    public String encryptMagTrack(@NonNull String trackData, int keyindex) throws Exception {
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
        if (str.length() % 2 != 0) {
            Logger.log(this.getClass(), "传入计算macSM4的数据长度为 " + str.length() + "非整数，需要补齐");
            Logger.log(this.getClass(), "The data length of the incoming calculation of macSM4 is " + str.length() + "noninteger，need to be complemented");
            str = str + "0";
        }

        return this.macSM4(HexUtil.hexToBcd(str, str.length()), macindex);
    }

    @JavascriptInterface
    public boolean loadDukptEncTIK(int grpid, @NonNull byte[] tik, @NonNull byte[] ksn, byte[] kcv) throws Exception {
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

    private byte[] macSM4(@NonNull byte[] data, int macindex) throws Exception {
        Logger.log(this.getClass(), "唯一标识计算数据bytes " + HexUtil.toHexString(data, 0, data.length));
        Logger.log(this.getClass(), "The unique identification of the calculated data bytes  " + HexUtil.toHexString(data, 0, data.length));
        byte[] calBytes_16 = null;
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
        byte[] xor = HexUtils.xor( bytes, Arrays.copyOfRange(tm2, 16, 32));
        edateStr = encryptDataByindex(macindex, HexUtils.bytesToHex(xor));
        Logger.log(this.getClass(),"TM5:"+edateStr);
        return Arrays.copyOfRange(edateStr.getBytes(), 0, 8);
    }


    @JavascriptInterface
    private byte[] mac(@NonNull byte[] data) throws Exception {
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
        byte[] xor = HexUtils.xor(bytes, Arrays.copyOfRange(tm2, 8, 16));
        edateStr = encryptData(3, HexUtils.bytesToHex(xor));
        Logger.log(this.getClass(), "TM5:" + edateStr);
        return Arrays.copyOfRange(edateStr.getBytes(), 0, 8);
    }

    @JavascriptInterface
    public boolean loadDukptTIK(int index, @NonNull byte[] tik, @NonNull byte[] ksn, byte[] kcv) throws Exception {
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
        if(pan==null){
            pan = "0000000000000000";
        } else if(pan.length() < 12+1){
            int count = 16 - pan.length();
            String zero = String.format("%%0%dd", count);
            pan = String.format(zero, 0) + pan;
        }
        // rightmost 12 digits of the PAN, without the check digit
        pan = pan.substring(pan.length() - 12 - 1, pan.length() - 1);
        byte[] panBlock = new byte[24];
        int padCount = 16 - pan.length();
        for(int i =0; i < padCount; i++){
            pan = "0"+pan;
        }
        System.arraycopy(pan.getBytes(),0,panBlock,0,16);
        byte[] panLength = new byte[8];
        System.arraycopy(panLength,0,panBlock,16,8);
        int rec = this.mPosSecManager.PedGetPinBlock(1, timeOut, 0, 60000, panBlock, pinLengthLimitString);
        Logger.log(this.getClass(), "setPinLengthLimit iRet = " + rec);
    }

}
