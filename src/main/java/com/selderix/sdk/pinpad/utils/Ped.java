/*
 * Loads master and work keys into an SEManager secure element, encrypts and decrypts with stored
 * keys, and builds MACs. One shared SEManager, opened by Maxq1850init, serves every static method.
 * Maxq1850init runs from the private constructor through getInstance, so getInstance or
 * Maxq1850init must run before any static call. Key loading first unwraps the incoming key through
 * calcDes and checks it against a check value, then deletes the old slot and downloads the new
 * key. The MAC methods pad data to whole blocks and either XOR or chain them in software with
 * calcDes, or pass the work to the secure element's own MAC calls. getBundleStringLogOut logs a
 * Bundle with card fields masked or blanked.
 */
package com.selderix.sdk.pinpad.utils;

import android.device.SEManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.selderix.file.logfile;
import com.selderix.sdk.insertcard.HexBuilderLogger;
import com.selderix.sdk.utils.BytesUtil;
import com.selderix.i9000s.api.emv.Funs;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

public class Ped {
    private static final String TAG = "Ped===>";
    /**
     * Singleton created lazily by getInstance and never cleared, not even by close.
     */
    private static Ped pinPad = null;
    /**
     * Shared handle for every call in this class; it stays null until Maxq1850init runs, so static
     * calls made earlier throw NullPointerException.
     */
    private static SEManager mMaxqManager = null;


    private Ped() {
        Maxq1850init();
    }

    /**
     * Opens a new SEManager on each call and replaces the previous handle; returns true only when
     * open() returns 0. When open fails, the unopened manager is still kept as the shared handle.
     */
    public static boolean Maxq1850init(){
        mMaxqManager = new SEManager();
        int ret = mMaxqManager.open();
        if ( ret != 0 ) {
            return false;
        }
        return true;
    }

    /**
     * Stores a master key in slot destno of key type destid and returns 0, a secure element error
     * code, or -1024 when the check value does not match. When truncated is true, in_keyVal is
     * first decrypted under key srcno. A null or empty chkValue skips checking. For cAlg other
     * than 2, a mismatch is found before the old key is deleted. For cAlg 2 it is found only after
     * the new key is already written.
     */
    public static int Selderix_PCIWriteMKey(int destid, int destno, int srcno, int key_usage, byte[] in_keyVal, byte[] chkValue, boolean truncated, int cAlg){
        int ret = 0;
        byte[] key_info = new byte[16];
        byte[] keyFlag = new byte[1];
        byte[] iv = new byte[16];
        byte[] keyout = null;
        // the incoming key is encrypted under key srcno; decrypt it in place first
        if(truncated) {
            // The algorithm code comes from cAlg: 7 for cAlg 2, 3 for cAlg 1 and 1 otherwise, the
            // same mapping pciWriteWorkKey uses. Input and output are the same array, so the
            // caller's key bytes are overwritten with the decrypted key.
            if( cAlg == 2 )
                ret = calcDes(destid, srcno, in_keyVal.length, in_keyVal, in_keyVal, 0, 7);
            else if( cAlg  == 1 )
                ret = calcDes(destid, srcno, in_keyVal.length, in_keyVal, in_keyVal, 0, 3);
            else
                ret = calcDes(destid, srcno, in_keyVal.length, in_keyVal, in_keyVal, 0, 1);
            if(ret != 0)
                return ret;
        }
        // check value: the key encrypting a block of zeros
        if(chkValue != null && chkValue.length > 0 && cAlg != 2){
            // iv is 16 zero bytes and serves as the plaintext block: SM4 for cAlg 1, 16-byte 3DES
            // otherwise. Only the first chkValue.length bytes are compared, so a 3-byte check
            // value compares 3 bytes.
            if( cAlg == 1)
                keyout = SM4.SM4EncryptECB(in_keyVal,iv,16);
            else
                keyout = _3DES.ThreeDes_crypt16(in_keyVal,iv);
            HexBuilderLogger.appendHexAndLog(keyout,new StringBuilder("Ped===>checkValue2(encrypt 0):"));
            if(Funs.comparabytes(chkValue, keyout, chkValue.length) != 0) {
                return -1024;
            }
        }
        logfile.printLog(Ped.TAG+"deleteKey start");
        // The deleteKey result is overwritten by downloadKey, so a failed delete, for example of
        // an empty slot, does not stop the download.
        ret = mMaxqManager.deleteKey(destid, destno, key_info, keyFlag);
        logfile.printLog(Ped.TAG+"deleteKey---"+ret);
        logfile.printLog(Ped.TAG+"downloadKey start");
        // Unless the AES check below runs, this download result is what the method returns.
        ret = mMaxqManager.downloadKey(destid,destno,0,in_keyVal,key_usage,key_info,keyFlag);
        logfile.printLog(Ped.TAG+"downloadKey---"+ret);
        // AES check value is computed by the secure element with the stored key
        if(chkValue != null && chkValue.length > 0 && cAlg == 2) {
            logfile.printLog(Ped.TAG+"Generate AES key check value");
            keyout = new byte[16];
            // Encrypts 16 zero bytes with the key just stored in destno. If this encryption fails,
            // its error code is returned without any comparison, and the key stays stored.
            ret = calcDes(destid, destno, 16, new byte[16], keyout, 1, 7 );
            if(ret == 0){
                HexBuilderLogger.appendHexAndLog(keyout,new StringBuilder("Ped===>checkValue2(encrypt 0):"));
                if(Funs.comparabytes(chkValue, keyout,chkValue.length) != 0)
                    return -1024;
            }
        }
        return ret;
    }

    /**
     * Runs one encryption (desmode 1) or one decryption (any other desmode) in the secure element,
     * using key pinkeyno of type keyid. Returns the SEManager result, or -1 for an algorithm code
     * other than 1, 2, 3, 7 or 8. Every branch passes an 8-byte zero IV with the same mode
     * argument 0. data_len receives a length that is never read, and psz_outData must hold datalen
     * output bytes.
     */
    public static int calcDes(int keyid, int pinkeyno, int datalen, byte[] pszinData, byte[] psz_outData, int desmode,int Algorithm){
        int ret;
        logfile.printLog(Ped.TAG + "calcDes: keyType=" + keyid + ", key_no=" + pinkeyno + ", desMode=" + desmode + ", Algorithm=" + Algorithm);
        byte[] data_len = new byte[1];
        byte[] Encrypt_iv = new byte[8];
        logfile.printLog(Ped.TAG+"calcDes start");
        if (Algorithm == 1 || Algorithm == 2) {
            if (desmode == 1) {
                ret = mMaxqManager.encryptData(keyid, pinkeyno, Algorithm, Encrypt_iv, 8, 0, pszinData, datalen, psz_outData, data_len);
            } else {
                ret = mMaxqManager.decryptData(keyid, pinkeyno, Algorithm, Encrypt_iv, 8, 0, pszinData, datalen, psz_outData, data_len);
            }
        } else if (Algorithm == 3) {
            if (desmode == 1) {
                ret = mMaxqManager.encryptData(keyid, pinkeyno, 3, Encrypt_iv, 8, 0, pszinData, datalen, psz_outData, data_len);
            } else {
                ret = mMaxqManager.decryptData(keyid, pinkeyno, 3, Encrypt_iv, 8, 0, pszinData, datalen, psz_outData, data_len);
            }
        } else if (Algorithm == 7 || Algorithm == 8) {
            if (desmode == 1) {
                ret = mMaxqManager.encryptData(keyid, pinkeyno, Algorithm, Encrypt_iv, 8, 0, pszinData, datalen, psz_outData, data_len);
            } else {
                ret = mMaxqManager.decryptData(keyid, pinkeyno, Algorithm, Encrypt_iv, 8, 0, pszinData, datalen, psz_outData, data_len);
            }
        } else {
            ret = -1;
        }
        logfile.printLog(Ped.TAG+"calcDes:"+ret);
        return ret;
    }

    /**
     * Computes a MAC over the first datalen bytes of pszinData in one of five modes: 0, 1, 0x10,
     * 0x11 or 2. Any other macmode returns -2. Returns 0 or the first failing error code; a
     * failure inside the software paths returns before psz_outData is written.
     */
    public static int calcMac(int keyid, int pinkeyno, int datalen, byte[] pszinData, byte[] psz_outData, int macmode) {
        int  ret = 0;
        logfile.printLog(Ped.TAG+"calcMac");
        byte[] mic = new byte[8];
        byte[] data_out = new byte[8];
        // The extra 8 bytes stay zero, so a final partial block is read as if padded with zeros.
        // pszinData must hold at least datalen bytes, or arraycopy throws.
        byte[] buf = new byte[datalen + 8];
        byte[] tmp = new byte[8];
        System.arraycopy(pszinData,0, buf, 0, datalen);
        int buf_len;
        // Block count rounds up. Example: datalen 13 gives buf_len 2, and buf bytes 13 to 15 are
        // zero. datalen 16 gives 2 full blocks, and datalen 0 gives no blocks at all.
        if( (datalen % 8) != 0 ) {
            buf_len = datalen / 8 + 1;
        } else {
            buf_len = datalen / 8;
        }
        if (0 == macmode) {
            // XOR all blocks, then encrypt once
            Arrays.fill(mic, (byte) 0x00);
            for( int i = 0; i < buf_len; i++){
                for(int j = 0; j < 8; j++ ){
                    mic[j] = (byte) (mic[j] ^ buf[j + i * 8]);
                }
            }
            HexBuilderLogger.appendHexAndLog(mic,new StringBuilder("Ped===>calcMac XOR:"));
            // Encrypts the 8-byte XOR result with algorithm code 1. ret stays 0 on success because
            // the result goes into res.
            int res = calcDes( keyid,pinkeyno,8,mic,data_out,1, 1 );
            if (res != 0)
                return res;
            System.arraycopy(data_out, 0, psz_outData, 0, 8);
        } else if (macmode == 1) {
            // From API 26 the secure element computes the MAC itself with flag 0. Only pinkeyno,
            // cast to a byte, is passed, and keyid is not used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ret = mMaxqManager.pciGetMac((byte) pinkeyno, datalen, pszinData, psz_outData, (byte) 0x00);
            } else {
                // CBC chaining: each block is XORed with the previous result and encrypted
                int i, j;
                // mic starts as zeros, so the first block is encrypted unchanged. Example with two
                // blocks B1 and B2: the result is E(E(B1) XOR B2).
                for (i = 0; i < buf_len; i++) {
                    Arrays.fill(tmp, (byte) 0x00);
                    System.arraycopy(mic, 0, tmp, 0, 8);
                    for (j = 0; j < 8; j++) {
                        tmp[j] = (byte) (tmp[j] ^ buf[j + i * 8]);
                    }
                    HexBuilderLogger.appendHexAndLog(tmp,new StringBuilder("Ped===>XOR:"));
                    ret = calcDes(keyid, pinkeyno, 8, tmp, data_out, 1, 1);
                    HexBuilderLogger.appendHexAndLog(data_out,new StringBuilder("Ped===>DES:"));
                    if (ret != 0) {
                        return ret;
                    }
                    System.arraycopy(data_out, 0, mic, 0, 8);
                }
                System.arraycopy(mic, 0, psz_outData, 0, 8);
            }
            logfile.printLog(Ped.TAG+"calculateMAC:"+ret);
            if (ret == 0) {
                HexBuilderLogger.appendHexAndLog(psz_outData,new StringBuilder("Ped===>calculateMAC result data:"));
            }
        } else if ( macmode == 0x11 ) {
            // From API 26 pciGetMac is called with flag 1. Older platforms use calculateMAC with
            // keyid and mode arguments 1 and 2, and the sequence output is not read.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ret = mMaxqManager.pciGetMac((byte) pinkeyno, datalen, pszinData, psz_outData, (byte) 0x01);
            } else {
                byte[] sequence = new byte[2];
                ret = mMaxqManager.calculateMAC(keyid, pinkeyno, 1, 2, pszinData, datalen, psz_outData, sequence);
            }
            logfile.printLog(Ped.TAG+"calculateMAC:"+ret);
            if (ret == 0) {
                HexBuilderLogger.appendHexAndLog(psz_outData,new StringBuilder("Ped===>calculateMAC result data:"));
            }
        } else if ( macmode == 0x10 ){
            // XOR all blocks, expand to ASCII hex, encrypt first half, XOR with second half, encrypt again
            byte[] tmpbuf = new byte[8];
            int i = 0, j = 0;
            Arrays.fill(mic, (byte) 0x00);
            int startindex = 0;
            // tmpbuf starts as zeros because it is newly allocated, so after the loop it holds the
            // XOR of all blocks. mic is cleared here but serves only as output later.
            for( i = 0; i < buf_len; i++){
                for(j = 0; j < 8; j++ ){
                    tmpbuf[j] = (byte) (tmpbuf[j] ^ buf[j + i * 8]);
                }
            }
            logfile.printLog(Ped.TAG+"calcMac XOR 1:"+ Funs.bytesToHexString(tmpbuf));
            byte[] asciibuf = new byte[16];
            // The 8 XOR bytes become 16 characters in asciibuf. The first 8 characters are
            // encrypted, that result is XORed with characters 8 to 15, and the XOR is encrypted
            // again.
            Funs.BcdToAsc(asciibuf,tmpbuf,16);
            HexBuilderLogger.appendHexAndLog(asciibuf,new StringBuilder("Ped===>calcMac BcdToAsc:"));
            System.arraycopy(asciibuf,startindex,tmpbuf,0,8);
            ret = calcDes( keyid,pinkeyno,8,tmpbuf,mic,1, 1 );
            if (ret != 0){
                return ret;
            }
            logfile.printLog(Ped.TAG+"calcMac BcdToAsc DES 1:"+ Funs.bytesToHexString(mic));
            Arrays.fill(tmpbuf, (byte) 0x00);
            System.arraycopy(mic,0,tmpbuf,0,8);
            for(j = 0; j < 8; j++ ){
                tmpbuf[j] = (byte) (tmpbuf[j] ^ asciibuf[j + 8]);
            }
            logfile.printLog(Ped.TAG+"calcMac XOR 2:"+ Funs.bytesToHexString(tmpbuf));
            Arrays.fill(mic,(byte)0x00);
            ret = calcDes( keyid,pinkeyno,8,tmpbuf,mic,1, 1 );
            if (ret != 0){
                return ret;
            }
            HexBuilderLogger.appendHexAndLog(mic,new StringBuilder("Ped===>calcMac BcdToAsc DES 2:"));
            // Copies psz_outData.length bytes from the 8-byte mic, so the output array must be at
            // most 8 bytes long or arraycopy throws.
            System.arraycopy(mic, 0, psz_outData, 0, psz_outData.length);
        } else if(macmode == 2 ){
            // Encrypts the whole input in one call with no padding, so psz_outData receives
            // datalen bytes rather than an 8-byte MAC.
            ret = calcDes( keyid,pinkeyno,datalen,pszinData,psz_outData,1, 1 );
        } else {
            ret = -2;
        }
        return ret;
    }

    /**
     * Has the same structure as calcMac but uses 16-byte blocks and algorithm code 7. It adds mode
     * 0x07 and lacks modes 1 and 0x11. Modes other than 0, 0x10, 2 and 0x07 return -2.
     */
    public static int calcMac_AES(int keyid, int pinkeyno, int datalen, byte[] pszinData, byte[] psz_outData, int macmode)
    {
        int ret = 0;
        logfile.printLog(Ped.TAG+"calcMac_AES");
        byte[] mic = new byte[16];
        byte[] data_out = new byte[16];
        byte[] buf = new byte[datalen + 16];
        byte[] tmp = new byte[16];
        System.arraycopy(pszinData,0, buf, 0, datalen);
        int buf_len;
        if( (datalen % 16) != 0 ) {
            buf_len = datalen / 16 + 1;
        } else {
            buf_len = datalen / 16;
        }
        if (0 == macmode) {
            Arrays.fill(mic, (byte) 0x00);
            for( int i = 0; i < buf_len; i++){
                for(int j = 0; j < 16; j++ ){
                    mic[j] = (byte) (mic[j] ^ buf[j + i * 16]);
                }
            }
            HexBuilderLogger.appendHexAndLog(mic,new StringBuilder("Ped===>calcMac XOR:"));
            int res = calcDes( keyid,pinkeyno,16,mic,data_out,1, 7 );
            if (res != 0)
                return res;
            // Only the first 8 of the 16 encrypted bytes reach psz_outData.
            System.arraycopy(data_out, 0, psz_outData, 0, 8);
        }else if ( macmode == 0x10 ){
            byte[] tmpbuf = new byte[16];
            int i = 0, j = 0;
            Arrays.fill(mic, (byte) 0x00);
            int startindex = 0;
            for( i = 0; i < buf_len; i++){
                for(j = 0; j < 16; j++ ){
                    tmpbuf[j] = (byte) (tmpbuf[j] ^ buf[j + i * 16]);
                }
            }
            logfile.printLog(Ped.TAG+"calcMac XOR 1:"+ Funs.bytesToHexString(tmpbuf));
            byte[] asciibuf = new byte[32];
            // The 16 XOR bytes become 32 characters. The two halves of 16 then go through the same
            // encrypt, XOR and encrypt steps as in calcMac.
            Funs.BcdToAsc(asciibuf,tmpbuf,32);
            HexBuilderLogger.appendHexAndLog(asciibuf,new StringBuilder("Ped===>calcMac BcdToAsc:"));
            System.arraycopy(asciibuf,startindex,tmpbuf,0,16);
            ret = calcDes( keyid,pinkeyno,16,tmpbuf,mic,1, 7 );
            if (ret != 0){
                return ret;
            }
            logfile.printLog(Ped.TAG+"calcMac BcdToAsc DES 1:"+ Funs.bytesToHexString(mic));
            Arrays.fill(tmpbuf, (byte) 0x00);
            System.arraycopy(mic,0,tmpbuf,0,16);
            logfile.printLog(Ped.TAG+"calcMac XOR 2:"+ Funs.bytesToHexString(tmpbuf));
            HexBuilderLogger.appendHexAndLog(asciibuf,new StringBuilder("Ped===>calcMac XOR 3:"));
            for(j = 0; j < 16; j++ ){
                tmpbuf[j] = (byte) (tmpbuf[j] ^ asciibuf[j + 16]);
            }
            logfile.printLog(Ped.TAG+"calcMac XOR 2:"+ Funs.bytesToHexString(tmpbuf));
            Arrays.fill(mic,(byte)0x00);
            ret = calcDes( keyid,pinkeyno,16,tmpbuf,mic,1, 7 );
            HexBuilderLogger.appendHexAndLog(mic,new StringBuilder("Ped===>calcMac BcdToAsc DES 2:"));
            if (ret != 0){
                return ret;
            }
            // psz_outData must be at most 16 bytes long, the size of mic.
            System.arraycopy(mic, 0, psz_outData, 0, psz_outData.length);
        }else if(macmode == 2 ){
            ret = calcDes( keyid,pinkeyno,datalen,pszinData,psz_outData,1, 7 );
        }else if(macmode == 0x07 ) {
            // Calls pciGetMac with flag 4 on every platform version; keyid is not used.
            ret = mMaxqManager.pciGetMac((byte) pinkeyno, datalen, pszinData, psz_outData, (byte) 0x04);
            logfile.printLog(Ped.TAG+"pciGetMac mode->0x04:"+ret);
            if (ret == 0) {
                HexBuilderLogger.appendHexAndLog(psz_outData,new StringBuilder("Ped===>pciGetMac result:"));
            }
        }else {
            ret = -2;
        }
        return ret;

    }

    /**
     * Works like calcMac_AES but with algorithm code 3, and supports only modes 0, 0x10 and 2. Any
     * other mode returns -2.
     */
    public static int calcMac_SM4(int keyid, int pinkeyno, int datalen, byte[] pszinData, byte[] psz_outData, int macmode)
    {
        int ret = 0;
        logfile.printLog(Ped.TAG+"calcMac_SM4");
        byte[] mic = new byte[16];
        byte[] data_out = new byte[16];
        byte[] buf = new byte[datalen + 16];
        byte[] tmp = new byte[16];
        System.arraycopy(pszinData,0, buf, 0, datalen);
        int buf_len;
        if( (datalen % 16) != 0 ) {
            buf_len = datalen / 16 + 1;
        } else {
            buf_len = datalen / 16;
        }
        if (0 == macmode) {
            Arrays.fill(mic, (byte) 0x00);
            for( int i = 0; i < buf_len; i++){
                for(int j = 0; j < 16; j++ ){
                    mic[j] = (byte) (mic[j] ^ buf[j + i * 16]);
                }
            }
            HexBuilderLogger.appendHexAndLog(mic,new StringBuilder("Ped===>calcMac XOR:"));
            int res = calcDes( keyid,pinkeyno,16,mic,data_out,1, 3 );
            if (res != 0)
                return res;
            // As in the AES variant, only 8 of the 16 encrypted bytes are copied out.
            System.arraycopy(data_out, 0, psz_outData, 0, 8);
        }else if ( macmode == 0x10 ){
            byte[] tmpbuf = new byte[16];
            int i = 0, j = 0;
            Arrays.fill(mic, (byte) 0x00);
            int startindex = 0;
            for( i = 0; i < buf_len; i++){
                for(j = 0; j < 16; j++ ){
                    tmpbuf[j] = (byte) (tmpbuf[j] ^ buf[j + i * 16]);
                }
            }
            logfile.printLog(Ped.TAG+"calcMac XOR 1:"+ Funs.bytesToHexString(tmpbuf));
            byte[] asciibuf = new byte[32];
            Funs.BcdToAsc(asciibuf,tmpbuf,32);
            HexBuilderLogger.appendHexAndLog(asciibuf,new StringBuilder("Ped===>calcMac BcdToAsc:"));
            System.arraycopy(asciibuf,startindex,tmpbuf,0,16);
            ret = calcDes( keyid,pinkeyno,16,tmpbuf,mic,1, 3 );
            if (ret != 0){
                return ret;
            }
            logfile.printLog(Ped.TAG+"calcMac BcdToAsc DES 1:"+ Funs.bytesToHexString(mic));
            Arrays.fill(tmpbuf, (byte) 0x00);
            System.arraycopy(mic,0,tmpbuf,0,16);
            logfile.printLog(Ped.TAG+"calcMac XOR 2:"+ Funs.bytesToHexString(tmpbuf));HexBuilderLogger.appendHexAndLog(asciibuf,new StringBuilder("Ped===>calcMac XOR 3:"));
            for(j = 0; j < 16; j++ ){
                tmpbuf[j] = (byte) (tmpbuf[j] ^ asciibuf[j + 16]);
            }
            logfile.printLog(Ped.TAG+"calcMac XOR 4:"+ Funs.bytesToHexString(tmpbuf));
            Arrays.fill(mic,(byte)0x00);
            ret = calcDes( keyid,pinkeyno,16,tmpbuf,mic,1, 3 );
            HexBuilderLogger.appendHexAndLog(mic,new StringBuilder("Ped===>calcMac BcdToAsc DES 2:"));
            if (ret != 0){
                return ret;
            }
            // psz_outData must be at most 16 bytes long, or arraycopy throws.
            System.arraycopy(mic, 0, psz_outData, 0, psz_outData.length);
        }else if(macmode == 2 ){
            ret = calcDes( keyid,pinkeyno,datalen,pszinData,psz_outData,1, 3 );
        }else {
            ret = -2;
        }
        return ret;
    }

    /**
     * Closes the shared manager but leaves mMaxqManager and pinPad set. getInstance afterwards
     * returns the existing object without reopening, so Maxq1850init must be called to open the
     * secure element again.
     */
    public static void close(){
        mMaxqManager.close();
    }

    /**
     * Logs every entry of bundle on one line under tag; a null bundle logs nothing. A failure
     * while reading the key set is logged with its message instead of the map.
     */
    public static void getBundleStringLogOut(String tag, Bundle bundle) {
        if (bundle != null){
            try {
                Set<String> keys = bundle.keySet();
                HashMap<String,Object> paramsMap = new HashMap<>();
                for (String key : keys) {
                    try {
                        // card number is masked, track data and expiry are blanked
                        if(TextUtils.equals("PAN",key.toUpperCase())|| TextUtils.equals("CARD_NO",key.toUpperCase())|| TextUtils.equals("CARDNO",key.toUpperCase())){
                            paramsMap.put(key, logfile.getPan(bundle.get(key).toString()));
                        }else if(TextUtils.equals("TRACK1",key.toUpperCase())|| TextUtils.equals("TRACK2",key.toUpperCase())|| TextUtils.equals("TRACK3",key.toUpperCase())|| TextUtils.equals("EXPIRED_DATE",key.toUpperCase())){
                            paramsMap.put(key,"");
                        }else{
                            paramsMap.put(key, bundle.get(key));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Entry order follows the HashMap, not the bundle.
                logfile.printLog(tag+":" + paramsMap.toString());
            } catch (Exception e) {
                logfile.printLog(tag+":" + e.getMessage());
            }

        }
    }
    /**
     * The first call creates the object, which also opens the secure element through the
     * constructor. Later calls return that same object.
     */
    public static Ped getInstance() {
        if(pinPad == null){
            pinPad = new Ped();
        }
        return pinPad;
    }



    /**
     * Loads a work key into slot pinkeyno of type keyid and returns 0, an error code, or -1024 on
     * a check value mismatch. mkeyVal arrives encrypted. It is decrypted in the secure element
     * only to compute a software check value. The still-encrypted mkeyVal is then downloaded, so
     * the secure element unwraps it itself.
     */
    public int pciWriteWorkKey (int keyid, int pinkeyno, int masterkeyno, byte[] mkeyVal, int key_usage,
                                byte[] chkValue, int check, int cAlg){
        logfile.printLog(Ped.TAG+"写工作密钥, cAlg:"+cAlg);
        int ret = 1;
        byte[] keyFlag = new byte[1];
        byte[] key_info = new byte[16];
        byte[] iv = new byte[16];
        byte[] encrypt_out = null;
        // key type of the master key: 13 for AES, 4 otherwise
        int mkeyid = 4;
        if( cAlg == 2 )
            mkeyid = 13;
        // encrypt_out receives the decrypted key and has the length of mkeyVal. This decryption
        // addresses key number key_usage of type mkeyid, while the download below names
        // masterkeyno.
        encrypt_out = new byte[mkeyVal.length];
        if( cAlg == 2 ){
            ret = calcDes( mkeyid,key_usage,mkeyVal.length,mkeyVal,encrypt_out,0, 7);
        }else if( cAlg == 1 ){
            ret = calcDes( mkeyid,key_usage,mkeyVal.length,mkeyVal,encrypt_out,0, 3);
        }else {
            ret = calcDes( mkeyid,key_usage,mkeyVal.length,mkeyVal,encrypt_out,0, 1);
        }
        if(ret != 0)
            return ret;
        byte[] checkValue = null;
        // The check value algorithm follows cAlg and key length: SM4 for cAlg 1, single DES for an
        // 8-byte key, 16-byte 3DES otherwise. The comparison runs only when check is 1; otherwise
        // the value is only logged. The AES check below runs whatever check is.
        if(chkValue != null && chkValue.length > 0 && cAlg != 2){
            if( cAlg == 1){
                checkValue = SM4.SM4EncryptECB(encrypt_out,iv,16);
            }else if(mkeyVal.length == 8){
                checkValue = _3DES.des_Ecrypt(encrypt_out,iv);
            }else{
                checkValue = _3DES.ThreeDes_crypt16(encrypt_out,iv);
            }
            logfile.printLog(Ped.TAG+"checkValue(encrypt 0):"+ BytesUtil.bytes2HexString(checkValue));
            if(check == 1){
                if (Funs.comparabytes(chkValue, checkValue, chkValue.length) != 0) {
                    return -1024;
                }
            }
        }

        logfile.printLog(Ped.TAG+"deleteKey start");
        // The delete result is discarded as soon as the download assigns ret.
        ret = mMaxqManager.deleteKey(keyid,pinkeyno,key_info,keyFlag);
        logfile.printLog(Ped.TAG+"deleteKey:"+ret);
        logfile.printLog(Ped.TAG+"downloadKeyEx start");
        // downloadKeyEx receives the master key type, algorithm code 7 or 3, and an 8-byte zero
        // buffer with its length 8. Other cAlg values use downloadKey with masterkeyno.
        if( cAlg == 2 ){
            ret = mMaxqManager.downloadKeyEx(keyid, pinkeyno, mkeyid, key_usage, 7, mkeyVal,
                    masterkeyno, 0, new byte[8], 8, key_info, keyFlag);
        }else if( cAlg == 1 ){
            ret = mMaxqManager.downloadKeyEx(keyid, pinkeyno, mkeyid, key_usage, 3, mkeyVal,
                    masterkeyno, 0, new byte[8], 8, key_info, keyFlag);
        }else {
            ret = mMaxqManager.downloadKey(keyid, pinkeyno, key_usage, mkeyVal,
                    masterkeyno, key_info, keyFlag);
        }
        logfile.printLog(Ped.TAG+"downloadKey:"+ret);
        if(chkValue != null && chkValue.length > 0 && cAlg == 2){
            logfile.printLog(Ped.TAG+"Generate AES key check value");
            checkValue = new byte[16];
            // Encrypts 16 zero bytes with the stored work key. An encryption error is returned
            // without comparing, and a mismatch returns -1024 after the key has already been
            // written.
            ret = calcDes(keyid, pinkeyno, 16, new byte[16], checkValue, 1, 7 );
            if(ret == 0){
                HexBuilderLogger.appendHexAndLog(checkValue,new StringBuilder("Ped===>checkValue2(encrypt 0):"));
                if(Funs.comparabytes(chkValue, checkValue, chkValue.length) != 0) {
                    return -1024;
                }
            }
        }
        return ret;
    }
}
