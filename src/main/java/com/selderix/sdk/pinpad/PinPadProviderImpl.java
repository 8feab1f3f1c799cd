/*
 * Wraps the platform SEManager and the Ped helper in a process-wide singleton that loads, probes
 * and deletes master, work and DUKPT keys, runs data, MAC and hash operations, and drives PIN
 * entry. Many methods log their arguments, forward to SEManager or Ped, copy the result into the
 * static lastErrorCode and return it, so getLastErrorCode reports whichever call finished last.
 * The static mAlg, set through setKeyAlgorithm, decides which SE key-type code each API key type
 * maps to and which PIN and MAC routines are used. PIN entry is asynchronous: a request is started
 * and each onInputChanged event becomes a PinInputListener callback.
 */
package com.selderix.sdk.pinpad;

import android.device.DeviceManager;
import android.device.SEManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IInputActionListener;
import android.os.RemoteException;
import android.text.TextUtils;

import com.selderix.file.logfile;
import com.selderix.sdk.pinpad.listener.PinInputListener;
import com.selderix.sdk.pinpad.utils.Ped;
import com.selderix.sdk.utils.BytesUtil;
import com.selderix.i9000s.api.emv.Funs;
import com.selderix.sdk.utils.SystemProperties;

import java.lang.reflect.Method;

public class PinPadProviderImpl {

    private static final String TAG = "PinPadProviderImpl==>";
    /**
     * Static, and read at each call rather than stored with a key, so changing it between loading
     * a key and using it changes which SE key-type code is addressed. Every mapping below treats
     * any value other than 2 as the non-2 branch.
     */
    public static int mAlg; // 2-AES,1-SM4,0-TDES (default)
    public static PinPadProviderImpl pinPadProvider;
    /**
     * Shared by all callers and overwritten by most methods, including from the PIN-entry
     * callbacks, which arrive after their starting method has returned.
     */
    public static int lastErrorCode;

    /**
     * Created by getInstance, EndPinInputEvent and the three PIN-entry methods; the other
     * SEManager pass-through methods dereference it directly, so getInstance must be called before
     * them.
     */
    public static SEManager mSeManager;

    /**
     * Only GetDukptAesPinBlock and GetDukptPinBlock check this flag; getPinBlockEx dumps its
     * bundle regardless.
     */
    public boolean LogOutEnable = false;//这里用于控制是否查看库中getPinblock方法的日志输出

    /**
     * Lazily creates the single instance on first use and returns the same object afterwards; it
     * also recreates mSeManager whenever that field is null, even if the instance already exists.
     */
    public static PinPadProviderImpl getInstance() {
        if (pinPadProvider == null) {
            pinPadProvider = new PinPadProviderImpl();
        }

        if (mSeManager == null) {
            mSeManager = new SEManager();
        }
        return pinPadProvider;
    }

    /**
     * Forwards every argument unchanged to SEManager, which fills bOut, bOutLen, ksn and ksnLen.
     * Unlike the KSN getters, it leaves lastErrorCode as it was.
     */
    public int DukptAesEncryptDataIV(int iKeyID, int bCount, int iEnc, int encType,
                                     byte[] bIn, int inLen,
                                     byte[] bIV, int bIVLen, byte[] bOut, int[] bOutLen,
                                     byte[] ksn, int[] ksnLen) {
        StringBuilder sb = new StringBuilder();
        String log = "DukptAesEncryptDataIV, keyType:" + iKeyID + ", keyIndex:" + bCount + ", encMode:" + iEnc + ", workkeytype:";
        sb.append(TAG).append(log).append(encType);
        logfile.printLog(sb.toString());
        int ret = mSeManager.DukptAesEncryptDataIV(iKeyID, bCount, iEnc, encType, bIn, inLen,
                bIV, bIVLen, bOut, bOutLen, ksn, ksnLen);

        logfile.printLog(TAG + "DukptAesEncryptDataIV: iRet" + ret);
        if (bOut == null) {
            logfile.printLog(TAG + "DukptAesEncryptDataIV, dataOut: NULL");
        } else {
            // Logs the capacity of the caller's buffer, not the length the SE reports in
            // bOutLen[0].
            logfile.printLog(TAG + "DukptAesEncryptDataIV, dataOutLen:" + bOut.length);
        }


        if (ksn == null) {
            logfile.printLog(TAG + "DukptAesEncryptDataIV, outKsn: NULL");
        } else {
            // The whole ksn buffer is dumped, including any bytes past ksnLen[0].
            logfile.printLog(TAG + "DukptAesEncryptDataIV, outKsn:" + Funs.bytesToHexString(ksn));
        }
        return ret;
    }

    /**
     * outKsn must be allocated by the caller; the SE writes into it, and it is logged afterwards
     * so the hex shows the returned value.
     */
    public int DukptAesGetKsn(int keySetNum, byte[] outKsn) throws Exception {
        logfile.printLog(TAG + "DukptAesGetKsn, keySetNum:" + keySetNum);
        int ret = mSeManager.DukptAesGetKsn(keySetNum, outKsn);
        logfile.printLog(TAG + "DukptAesGetKsn:" + ret);
        if (outKsn == null) {
            logfile.printLog(TAG + "DukptAesGetKsn, outKsn: NULL");
        } else {
            logfile.printLog(TAG + "DukptAesGetKsn, outKsn:" + Funs.bytesToHexString(outKsn));
        }
        lastErrorCode = ret;
        return ret;
    }

    public int DukptAesInitial(int keySetNum, byte[] bdk, int bdkLen,
                               byte[] ipek, int ipekLen, int ksnLen,
                               byte[] ksn, int mode) {
        // Null key material is only logged, never rejected here; the arguments still go to the SE,
        // whose return code decides the outcome.
        logfile.printLog(TAG + "DukptAesInitial, keyIndex：" + keySetNum + "");
        if (bdk == null) {
            logfile.printLog(TAG + "DukptAesInitial, Bdk：NULL");
        }
        if (ksn == null) {
            logfile.printLog(TAG + "DukptAesInitial, Ksn：NULL");
        }
        if (ipek == null) {
            logfile.printLog(TAG + "DukptAesInitial, bsIpek：NULL");
        }
        int iRet = mSeManager.DukptAesInitial(keySetNum, bdk, bdkLen,
                ipek, ipekLen, ksnLen, ksn, mode);
        logfile.printLog(TAG + "DukptAesInitial:" + iRet);
        lastErrorCode = iRet;
        return iRet;
    }

    public int DukptAesUpdateKsn(int keySetNum, byte[] outKsn) throws Exception {
        // Same flow as DukptAesGetKsn but asks the SE to advance the KSN before returning it in
        // outKsn.
        logfile.printLog(TAG + "DukptAesUpdateKsn, keySetNum:" + keySetNum);
        int ret = mSeManager.DukptAesUpdateKsn(keySetNum, outKsn);
        logfile.printLog(TAG + "DukptAesUpdateKsn:" + ret);
        if (outKsn == null) {
            logfile.printLog(TAG + "DukptAesUpdateKsn, outKsn: NULL");
        } else {
            logfile.printLog(TAG + "DukptAesUpdateKsn, outKsn:" + Funs.bytesToHexString(outKsn));
        }
        lastErrorCode = ret;
        return ret;
    }

    public int DukptEncryptDataIV(int iKeyID, int bCount, int iEnc,
                                  byte[] bIn, int inLen,
                                  byte[] bIV, int bIVLen, byte[] bOut, int[] bOutLen,
                                  byte[] ksn, int[] ksnLen) {
        // Counterpart of DukptAesEncryptDataIV without the encType argument; it also does not
        // touch lastErrorCode.
        String TAG = PinPadProviderImpl.TAG ;
        StringBuilder sb = new StringBuilder();
        String log = "DukptEncryptDataIV, keyType:" + iKeyID + ", keyIndex:" + bCount + ", encMode:" + iEnc;
        sb.append(TAG).append(log);
        logfile.printLog(sb.toString());
        int ret = mSeManager.DukptEncryptDataIV(iKeyID, bCount, iEnc, bIn, inLen,
                bIV, bIVLen, bOut, bOutLen, ksn, ksnLen);

        logfile.printLog(TAG + "DukptEncryptDataIV: iRet" + ret);
        if (bOut == null) {
            logfile.printLog(TAG + "DukptEncryptDataIV, dataOut: NULL");
        } else {
            logfile.printLog(TAG + "DukptEncryptDataIV, dataOutLen:" + bOut.length);
        }


        if (ksn == null) {
            logfile.printLog(TAG + "DukptEncryptDataIV, outKsn: NULL");
        } else {
            logfile.printLog(TAG + "DukptEncryptDataIV, outKsn:" + Funs.bytesToHexString(ksn));
        }
        return ret;
    }

    public int DukptGetKsn(int keySetNum, byte[] outKsn) throws Exception {
        // Caller-allocated outKsn is filled by the SE and logged; the SE code is stored and
        // returned.
        logfile.printLog(TAG + "DukptGetKsn, keySetNum:" + keySetNum);
        int ret = mSeManager.DukptGetKsn(keySetNum, outKsn);
        logfile.printLog(TAG + "DukptGetKsn:" + ret);
        if (outKsn == null) {
            logfile.printLog(TAG + "DukptGetKsn, outKsn: NULL");
        } else {
            logfile.printLog(TAG + "DukptGetKsn, outKsn:" + Funs.bytesToHexString(outKsn));
        }
        lastErrorCode = ret;
        return ret;
    }

    public void EndPinInputEvent(int Event) {
        // Creates the manager on demand, so this can be called even before getInstance; the event
        // value goes to the SE unchanged.
        logfile.printLog(TAG + "EndPinInputEvent Event:" + Event);
        if (mSeManager == null) {
            mSeManager = new SEManager();
        }
        mSeManager.endPinInputEvent(Event);
    }

    /**
     * The API will get the dukpt pin block.
     *
     * @param bundle   input parameters
     * @param listener PinInputListener object to get result.
     */
    public void GetDukptAesPinBlock(Bundle bundle, final PinInputListener listener) {
        String TAG = PinPadProviderImpl.TAG ;
        logfile.printLog(TAG + "GetDukptAesPinBlock");
        // Dumps the incoming bundle only when LogOutEnable was switched on through the setter
        // below.
        if (LogOutEnable) {
            logfile.getBundleStringLogOut(TAG + "GetDukptAesPinBlock:", bundle);
        }
        // With no listener nothing is started and no result can be delivered; lastErrorCode
        // becomes -1.
        if (listener == null) {
            lastErrorCode = -1;
            logfile.printLog(TAG + "listener is null");
            return;
        }
        try {
            // Overwrites any pinAlgMode the caller supplied and mutates the caller's Bundle in
            // place; KeyUsage is left as the caller set it.
            bundle.putInt("pinAlgMode", 11);
            Ped.getBundleStringLogOut(TAG + "GetDukptAesPinBlock, param", bundle);
            if (mSeManager == null) {
                mSeManager = new SEManager();
            }
            // Returns as soon as the request is handed over; the outcome arrives later through
            // onInputChanged, which may fire many times (for example once per type 2 event) before
            // a final event.
            mSeManager.getPinBlockEx(bundle, new IInputActionListener.Stub() {

                @Override
                public void onInputChanged(int type, int result, Bundle data) {
                    logfile.printLog(TAG + "GetDukptAesPinBlock===onInputChanged：type=" + type + ", result=" + result);
                    Ped.getBundleStringLogOut(TAG + "GetDukptAesPinBlock===onInputChanged", data);
                    if (listener == null) {
                        lastErrorCode = -1;
                        logfile.printLog(TAG + "PinInputListener is null");
                        return;
                    }
                    // Progress events go straight to onInput and leave lastErrorCode untouched.
                    if (type == 2) { //led input pin
                        listener.onInput(result, type);
                        return;
                    } else if (type == 0) {
                        lastErrorCode = type;
                        if (!data.containsKey("pinBlock")) {
                            listener.onConfirm_dukpt(null, null);
                            return;
                        }

                        if (result == 0) {
                            listener.onConfirm_dukpt(null, null);
                        } else {
                            byte[] pinBlock = data.getByteArray("pinBlock");
                            if (pinBlock != null && pinBlock.length > 0) {
                                listener.onConfirm_dukpt(pinBlock, null);
                            } else {
                                listener.onConfirm_dukpt(null, null);
                            }
                        }
                        return;
                    } else if (type == 32) { //input done
                        lastErrorCode = type;
                        if (result != 0) {
                            lastErrorCode = result;
                            listener.onError(result);
                            return;
                        }

                        byte[] pinBlock = data.getByteArray("pinBlock");
                        if (pinBlock != null && pinBlock.length > 0) {

                            // The converted block is twice the input length: an 8-byte pinBlock
                            // becomes 16 bytes before it is handed over with the ksn read from the
                            // same event bundle.
                            byte[] ascPinBlock = new byte[pinBlock.length * 2];
                            byte[] ksn = data.getByteArray("ksn");
                            logfile.printLog(TAG + "getksn:" + Funs.bytesToHexString(ksn));
                            Funs.BcdToAsc(ascPinBlock, pinBlock, ascPinBlock.length);

                            listener.onConfirm_dukpt(ascPinBlock, ksn);
                        } else {
                            listener.onConfirm_dukpt(null, null);
                        }
                        return;
                    } else if (type == 16) {
                        lastErrorCode = type;
                        listener.onCancel();
                        return;
                    } else if (type == 17) {
                        lastErrorCode = type;
                        listener.onTimeOut();
                        return;
                    } else {
                        lastErrorCode = type;
                        listener.onError(result);
                    }
                }

            });
        } catch (Exception e) {
            // Anything thrown while preparing or submitting the request, such as a
            // NullPointerException from a null bundle at putInt, is reported as onError(-99) with
            // lastErrorCode -1.
            e.printStackTrace();
            lastErrorCode = -1;
            logfile.printLog(TAG + "MESSAGE_ENTERPIN_BUKPT:" + e.getMessage());
            listener.onError(-99);
        }
    }

    public void GetDukptPinBlock(Bundle bundle, final PinInputListener listener) {
        // Same event handling as GetDukptAesPinBlock; only the parameters forced into the bundle
        // differ.
        String TAG = PinPadProviderImpl.TAG ;
        logfile.printLog(TAG + "GetDukptPinBlock");
        if (LogOutEnable) {
            logfile.getBundleStringLogOut(TAG + "GetDukptPinBlock:", bundle);
        }
        if (listener == null) {
            lastErrorCode = -1;
            logfile.printLog(TAG + "listener is null");
            return;
        }
        try {
            // Both KeyUsage 2 and pinAlgMode 10 are forced here, replacing any caller values.
            bundle.putInt("KeyUsage", 2);
            bundle.putInt("pinAlgMode", 10);
            Ped.getBundleStringLogOut(TAG + "GetDukptPinBlock, param", bundle);
            if (mSeManager == null) {
                mSeManager = new SEManager();
            }
            mSeManager.getPinBlockEx(bundle, new IInputActionListener.Stub() {

                @Override
                public void onInputChanged(int type, int result, Bundle data) {
                    logfile.printLog(TAG + "GetDukptPinBlock===onInputChanged：type=" + type + ", result=" + result);
                    Ped.getBundleStringLogOut(TAG + "GetDukptPinBlock===onInputChanged", data);
                    if (listener == null) {
                        lastErrorCode = -1;
                        logfile.printLog(TAG + "PinInputListener is null");
                        return;
                    }
                    if (type == 2) { //led input pin
                        listener.onInput(result, type);
                        return;
                    } else if (type == 0) {
                        lastErrorCode = type;
                        if (!data.containsKey("pinBlock")) {
                            listener.onConfirm_dukpt(null, null);
                            return;
                        }

                        if (result == 0) {
                            listener.onConfirm_dukpt(null, null);
                        } else {
                            byte[] pinBlock = data.getByteArray("pinBlock");
                            if (pinBlock != null && pinBlock.length > 0) {
                                listener.onConfirm_dukpt(pinBlock, null);
                            } else {
                                listener.onConfirm_dukpt(null, null);
                            }
                        }
                        return;
                    } else if (type == 32) { //input done
                        lastErrorCode = type;
                        if (result != 0) {
                            lastErrorCode = result;
                            listener.onError(result);
                            return;
                        }

                        byte[] pinBlock = data.getByteArray("pinBlock");
                        if (pinBlock != null && pinBlock.length > 0) {

                            byte[] ascPinBlock = new byte[pinBlock.length * 2];
                            byte[] ksn = data.getByteArray("ksn");
                            logfile.printLog(TAG + "getksn:" + Funs.bytesToHexString(ksn));
                            Funs.BcdToAsc(ascPinBlock, pinBlock, ascPinBlock.length);

                            listener.onConfirm_dukpt(ascPinBlock, ksn);
                        } else {
                            listener.onConfirm_dukpt(null, null);
                        }
                        return;
                    } else if (type == 16) {
                        lastErrorCode = type;
                        listener.onCancel();
                        return;
                    } else if (type == 17) {
                        lastErrorCode = type;
                        listener.onTimeOut();
                        return;
                    } else {
                        lastErrorCode = type;
                        listener.onError(result);
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
            lastErrorCode = -1;
            logfile.printLog(TAG + "MESSAGE_ENTERPIN_BUKPT:" + e.getMessage());
            listener.onError(-99);
        }
    }

    // 是否打印库中getPinblock方法的日志输出
    public void LogOutEnable(boolean bLog) {
        logfile.printLog(TAG + "LogOutEnable:" + bLog);
        // Only flips the flag; it takes effect on the next DUKPT PIN-block request.
        LogOutEnable = bLog;
    }


    /**
     * mac calculation.
     */
    public byte[] calcMAC(int keyIdx, byte[] data, int macType) {
        String TAG = PinPadProviderImpl.TAG ;
        StringBuilder sb = new StringBuilder();
        sb.append(TAG).append("calcMAC() start ->keyId:").append(keyIdx).append(", mode=").append(macType);
        logfile.printLog(sb.toString());

        // A null input or negative index returns null with lastErrorCode -1 before Ped is called.
        if (data == null) {
            logfile.printLog(TAG + "getMac data == null");
            lastErrorCode = -1;
            return null;
        }

        if (keyIdx < 0) {
            logfile.printLog(TAG + "getMac keyId < 0");
            lastErrorCode = -1;
            return null;
        }

        logfile.printLog(TAG + "calcMAC keyId:" + keyIdx + " Value:" + Funs.bytesToHexString(data));

        // Starts with an 8-byte output and key type 3; only mAlg 2 switches to a 16-byte output
        // and key type 12, so the mAlg 1 path keeps 3 and 8 bytes.
        byte macOut[] = new byte[8];
        int iret = -1;
        int mKeyType;
        int algorithm = mAlg;
        mKeyType = 3;
        if (algorithm == 2) {
            mKeyType = 12;
            macOut = new byte[16];
        }

        // If mAlg is anything but 0, 1 or 2, no routine runs and iret stays -1.
        if (algorithm == 0) {
            iret = Ped.getInstance().calcMac(mKeyType, keyIdx, data.length, data, macOut, macType);
        } else if (algorithm == 2) {
            iret = Ped.getInstance().calcMac_AES(mKeyType, keyIdx, data.length, data, macOut, macType);
        } else if (algorithm == 1) {
            iret = Ped.getInstance().calcMac_SM4(mKeyType, keyIdx, data.length, data, macOut, macType);
        }
        // Stores the negated return code, unlike the other methods: iret -1 leaves lastErrorCode
        // at 1, and iret 0 leaves 0.
        lastErrorCode =-iret;
        if (iret == 0) {
            logfile.printLog(TAG + "calcMAC()->MacOut:" + Funs.bytesToHexString(macOut));
            // The full 8- or 16-byte buffer is returned on success.
            return macOut;
        } else {
            return null;
        }

    }

    /**
     * encrypt or decrypt data.
     */
    public int calculateDes(int isEncrypt, int isMark, int keyType, int keyIdx, byte[] data, byte[] desOut) {
        StringBuilder sb = new StringBuilder();
        String TAG = PinPadProviderImpl.TAG ;
        sb.append(TAG).append("calculateDes() start:").append("desMode=").append(isEncrypt).
                append(", algorithm:").append(isMark).append(", keyType=").append(keyType).
                append(", keyId=").append(keyIdx).append("");
        logfile.printLog(sb.toString());

        // Only 0 and 1 are accepted; any other value returns -1 without touching the SE.
        if (isEncrypt != 1 && isEncrypt != 0) {
            lastErrorCode = -1;
            return -1;
        }

        if (data == null || data.equals("")) {
            lastErrorCode = -1;
            return -1;
        }

        int mKeyType;
        // Maps the API key type to the SE code: 0→4, 1→3, 2→2, 3 and 4→1; under mAlg 2 each code
        // is 9 higher (13, 12, 11, 10). For example, keyType 1 with mAlg 2 addresses type 12, and
        // an unknown keyType returns -1.
        int algorithm = mAlg;
        if (algorithm == 2) {
            if (keyType == 0) {
                mKeyType = 13;
            } else if (1 == keyType) {
                mKeyType = 12;
            } else if (2 == keyType) {
                mKeyType = 11;
            } else if (3 == keyType || 4 == keyType) {
                mKeyType = 10;
            } else {
                lastErrorCode = -1;
                return -1;
            }
        } else {
            if (keyType == 0) {
                mKeyType = 4;
            } else if (1 == keyType) {
                mKeyType = 3;
            } else if (2 == keyType) {
                mKeyType = 2;
            } else if (3 == keyType || 4 == keyType) {
                mKeyType = 1;
            } else {
                lastErrorCode = -1;
                return -1;
            }
        }

        logfile.printLog(TAG + "calculateDes() ->dataLen:" + data.length);
        // The direction flag is inverted for Ped: isEncrypt 1 becomes mode 0 and isEncrypt 0
        // becomes mode 1. isMark goes through unchanged as the last argument, and desOut, supplied
        // by the caller, receives the result.
        int ret = Ped.getInstance().calcDes(mKeyType, keyIdx, data.length,
                data, desOut, (isEncrypt == 1) ? 0 : 1, isMark);
        logfile.printLog(TAG + "calcDes:" + ret);
        lastErrorCode = ret;
        return ret;
    }

    /**
     * calculating MAC with the DUKPT key
     *
     * @return result code of the SE
     */
    public int calculateMACOfDUKPTExtend(int keyIdx, byte[] input, int method,
                                         byte[] bOut, int[] bOutLen, byte[] ksn, int[] ksnLen) {
        // Pure pass-through: keyIdx, input and method go to the SE unchanged, and bOut, bOutLen,
        // ksn and ksnLen are filled by it and logged afterwards.
        logfile.printLog(TAG + "calculateMACOfDUKPTExtend, keySetNum:" + keyIdx + "");


        int ret = mSeManager.calculateMACOfDUKPTExtend(keyIdx, input, method, bOut, bOutLen, ksn, ksnLen);

        logfile.printLog(TAG + "calculateMACOfDUKPTExtend:" + ret);
        if (bOut == null) {
            logfile.printLog(TAG + "calculateMACOfDUKPTExtend, outData: NULL");
        } else {
            logfile.printLog(TAG + "calculateMACOfDUKPTExtend, outData:" + Funs.bytesToHexString(bOut));
        }

        if (ksn == null) {
            logfile.printLog(TAG + "calculateMACOfDUKPTExtend, outKsn: NULL");
        } else {
            logfile.printLog(TAG + "calculateMACOfDUKPTExtend, outKsn:" + Funs.bytesToHexString(ksn));
        }
        lastErrorCode = ret;

        return ret;
    }

    /**
     * delete the key.
     */
    public int deleteKey(int keyType, int keyId) {
        String TAG = PinPadProviderImpl.TAG ;
        StringBuilder sb = new StringBuilder();
        sb.append(TAG).append("clearKey() start: keyType=").append(keyType).append(", keyId=").append(keyId);
        logfile.printLog(sb.toString());

        int mKeyIdx = keyId;
        int mKeyType;
        // Scratch buffers required by the SE call; whatever it writes into them is discarded.
        byte[] dstValue = new byte[16];
        byte[] pstOut = new byte[2];

        int algorithm = mAlg;
        // Uses the same key-type mapping as calculateDes, but an unknown keyType returns -99 while
        // lastErrorCode is set to -1.
        if (algorithm == 2) {
            if (keyType == 0) {
                mKeyType = 13;
            } else if (1 == keyType) {
                mKeyType = 12;
            } else if (2 == keyType) {
                mKeyType = 11;
            } else if (3 == keyType || 4 == keyType) {
                mKeyType = 10;
            } else {
                lastErrorCode = -1;
                return -99;
            }
        } else {
            if (keyType == 0) {
                mKeyType = 4;
            } else if (1 == keyType) {
                mKeyType = 3;
            } else if (2 == keyType) {
                mKeyType = 2;
            } else if (3 == keyType || 4 == keyType) {
                mKeyType = 1;
            } else {
                lastErrorCode = -1;
                return -99;
            }
        }


        logfile.printLog(TAG + "deleteKey:" + mKeyType);
        // The SE result is returned but not stored, so after this call getLastErrorCode still
        // reports the previous call unless the keyType was rejected.
        int ret = mSeManager.deleteKey(mKeyType, mKeyIdx, dstValue, pstOut);
        logfile.printLog(TAG + "deleteKey:" + ret);
        return ret;
    }

    /**
     * diversified key.
     */
    public int diversifiedKey(int keyId, int sourceKeyIndex, int destKeyIndex, String strData) {
        StringBuilder sb = new StringBuilder();
        String TAG = PinPadProviderImpl.TAG ;
        sb.append(TAG).append("diversifiedKe, sourceKeyInde:").append(sourceKeyIndex).append(", destKeyIndex:");
        sb.append(destKeyIndex).append(", diversifyingData:").append(strData);
        logfile.printLog(sb.toString());
        // calculateDes and loadWorkKey map 2 to the AES key type themselves.
        int keyType = 2;

        // The hex text is converted to bytes; for example, 32 hex characters give 16 bytes, and
        // both intermediate buffers are sized to match.
        byte[] src = BytesUtil.hexString2Bytes(strData);
        byte[] newKeyBuff = new byte[src.length];
        // Step one runs the diversifying data through the key type 2 key at sourceKeyIndex, with
        // isEncrypt 0 and isMark 1; any non-zero code stops the chain and is returned.
        int ret = calculateDes(0, 1, keyType, sourceKeyIndex, src, newKeyBuff);
        lastErrorCode = ret;
        if (ret != 0) {
            return ret;
        }
        byte[] newKeyENCBuff = new byte[src.length];
        // Step two runs the step-one output through the key type 0 key at keyId in the same
        // direction, so both keys must already be loaded.
        ret = calculateDes(0, 1, 0, keyId, newKeyBuff, newKeyENCBuff);
        lastErrorCode = ret;
        if (ret != 0) {
            return ret;
        }
        logfile.printLog(TAG + "newKeyENCBuff:" + BytesUtil.bytes2HexString(newKeyENCBuff));
        // The step-two result is written as a key type 2 work key at destKeyIndex under master key
        // keyId, with no check value. The boolean is collapsed to 0 or -1, and destKeyIndex must
        // lie in 1..150 or loadWorkKey refuses it.
        return loadWorkKey(keyType,
                keyId, destKeyIndex, newKeyENCBuff, null) ? 0 : -1;
    }

    /**
     * The API will write down dukpt key.
     *
     * @param iMasterKeyIndex key index
     * @param data   key data
     * @param ksn  key ksn
     * @param pinKey ipek data
     * @param pinKeyLen pinKey length
     * @return int
     */
    public int downloadKeyDukpt(int iMasterKeyIndex, byte[] data, int len, byte[] ksn, int ksnLen, byte[] pinKey, int pinKeyLen) {
        String TAG = PinPadProviderImpl.TAG ;
        StringBuilder sb = new StringBuilder();
        String log="downloadKeyDukpt, keyIndex：" + iMasterKeyIndex + "";
        sb.append(TAG).append(log);
        logfile.printLog(sb.toString());
        // Null arguments are only logged; the call is still forwarded, and the SE code becomes
        // lastErrorCode.
        if (data == null) {
            logfile.printLog(TAG + "downloadKeyDukpt, Bdk：NULL");
        }
        if (ksn == null) {
            logfile.printLog(TAG + "downloadKeyDukpt, Ksn：NULL");
        }
        if (pinKey == null) {
            logfile.printLog(TAG + "downloadKeyDukpt, bsIpek：NULL");
        }
        int iRet = mSeManager.downloadKeyDukpt(iMasterKeyIndex, data, len, ksn, ksnLen, pinKey, pinKeyLen);

        logfile.printLog(TAG + "downloadKeyDukpt:" + iRet);
        lastErrorCode = iRet;
        return iRet;
    }

    /**
     * Calls SEManager.downloadKeyDukptByPrvDec through reflection.
     *
     * @param KeyIndex  key index
     * @param FormatKeyBlock   formatted key block
     * @return -1 if the call fails, else the SE result
     */
    public int downloadKeyDukptByPrvDec(int KeyIndex, byte[] FormatKeyBlock) throws RemoteException {
        StringBuilder sb = new StringBuilder();
        String TAG = PinPadProviderImpl.TAG ;
        sb.append(TAG).append("downloadKeyDukptByPrvDec() start: KeyIndex=").append(KeyIndex).
                append(", FormatKeyBlock:");
        sb.append(BytesUtil.bytes2HexString(FormatKeyBlock)).append("");
        logfile.printLog(sb.toString());

        int iRet = -1;
        // A fresh SEManager is used instead of mSeManager, so this method does not depend on
        // getInstance having run.
        SEManager manager = new SEManager();
        try {
            // If the platform SEManager has no public method with this name and signature,
            // getMethod throws and is caught, leaving -1. A failure inside invoke also leaves -1,
            // and lastErrorCode is not updated on any path.
            Method method = SEManager.class.getMethod("downloadKeyDukptByPrvDec", int.class, byte[].class);
            try {
                iRet = (Integer) method.invoke(manager, KeyIndex, FormatKeyBlock);
            } catch (Exception e) {
                e.printStackTrace();
                logfile.printLog(TAG + "Exception:" + e.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            logfile.printLog(TAG + "Exception:" + e.getMessage());
        }
        logfile.printLog(TAG + "downloadKeyDukptByPrvDec() ret:" + iRet);
        return iRet;
    }


    /**
     * encrypt data with the PEK.
     */
    public int encryptWithPEK(int algorithm, int keySetNo, byte[] DataIn, int DatalenIn, byte[] DataOut, int[] DataOutLen, byte[] KSN, int[] KSNLen) {
        StringBuilder sb = new StringBuilder();
        String TAG = PinPadProviderImpl.TAG ;
        sb.append(TAG).append("encryptWithPEK, keyType:").append(algorithm).append(", keySetNum:").append(keySetNo);
        logfile.printLog(sb.toString());
        // Arguments pass to the SE unchanged; DataOut and KSN are caller-allocated and logged
        // after the SE fills them.
        int iRet = mSeManager.encryptWithPEK(algorithm, keySetNo, DataIn, DatalenIn, DataOut, DataOutLen, KSN, KSNLen);
        logfile.printLog(TAG + "encryptWithPEK:" + iRet);
        if (DataOut == null) {
            logfile.printLog(TAG + "encryptWithPEK, outData: NULL");
        } else {
            logfile.printLog(TAG + "encryptWithPEK, outData:" + Funs.bytesToHexString(DataOut));
        }

        if (KSN == null) {
            logfile.printLog(TAG + "encryptWithPEK, outKsn: NULL");
        } else {
            logfile.printLog(TAG + "encryptWithPEK, outKsn:" + Funs.bytesToHexString(KSN));
        }
        lastErrorCode = iRet;
        return iRet;
    }

    /**
     * generate the hash value of a key.
     */
    public int genKeyHashValue(int keyType, int keyAddr, byte[] pSrcValue, int lSrcLen, byte[] pDstValue, byte[] pstOut) {
        SEManager manager = new SEManager();
        StringBuilder sb = new StringBuilder();
        String TAG = PinPadProviderImpl.TAG ;
        // pstOut[0] is read for the log before the guarded block, so pstOut must be non-null with
        // at least one element or the method throws before reaching the SE.
        sb.append(TAG).append("genKeyHashValue, DataIn:").append(BytesUtil.bytes2HexString(pSrcValue)).
                append(", DataInLen:").append(lSrcLen).append(", ResLen:").append(pstOut[0]);
        logfile.printLog(sb.toString());
        int iRet = -1;
        try {
            // Resolved reflectively on a fresh manager; a missing method or a failed invoke leaves
            // -1, which is stored and returned like an SE error.
            Method method = SEManager.class.getMethod("genKeyHashValue", int.class, int.class, byte[].class, int.class, byte[].class, byte[].class);
            iRet = (Integer) method.invoke(manager, keyType, keyAddr, pSrcValue, lSrcLen, pDstValue, pstOut);
            logfile.printLog(TAG + "genKeyHashValue:" + iRet);
        } catch (Exception e) {
            e.printStackTrace();
            logfile.printLog(TAG + "genKeyHashValue:" + e.getMessage());
        }
        lastErrorCode = iRet;
        return iRet;
    }

    /**
     * Reflects whichever method or PIN callback last wrote the shared static field.
     */
    public int getLastErrorCode() {
        return lastErrorCode;
    }


    /**
     * @return cert byte
     */
    public byte[] getPEDCrt() throws RemoteException {
        logfile.printLog(TAG + "getPEDCrt()");
        byte[] crt = null;
        // Reflection on a fresh DeviceManager; the method returns null when the platform lacks
        // getPEDCrt or the call throws.
        DeviceManager manager = new DeviceManager();
        try {
            Method method = DeviceManager.class.getMethod("getPEDCrt");
            try {
                crt = (byte[]) method.invoke(manager);
            } catch (Exception e) {
                e.printStackTrace();
                logfile.printLog(TAG + "Exception:" + e.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            logfile.printLog(TAG + "Exception:" + e.getMessage());
        }
        logfile.printLog(TAG + "getPEDCrt() crt:" + Funs.bytesToHexString(crt));
        return crt;
    }

    /**
     * The API will start to input a pin, and return a pinblock.
     *
     * @param bundle   input parameters
     * @param listener PinInputListener object to get result.
     */
    public void getPinBlockEx(Bundle bundle, final PinInputListener listener) {
        StringBuilder sb = new StringBuilder();
        String TAG = PinPadProviderImpl.TAG ;
        sb.append(TAG).append("getPinBlockEx:");
        // The bundle is dumped on every call, independent of LogOutEnable.
        logfile.getBundleStringLogOut(sb.toString(), bundle);
        if (listener == null) {
            lastErrorCode = -1;
            logfile.printLog(TAG + "error listener is null");
            return;
        }
        try {
            boolean andver8;
            // API level 26 is Android 8.0; this flag picks the default pinAlgMode and which of the
            // two event tables the callback uses.
            if (Build.VERSION.SDK_INT >= 26) {
                andver8 = true;
            } else {
                andver8 = false;
            }
            logfile.printLog(TAG + "android版本号是否大于8：" + andver8);
            // Defaults are only filled in when the key is absent, so caller-supplied values win:
            // KeyUsage 11 when mAlg is 2, otherwise 2.
            if (!bundle.containsKey("KeyUsage")) {
                if (mAlg == 2) {
                    bundle.putInt("KeyUsage", 11);
                } else {
                    bundle.putInt("KeyUsage", 2);
                }
            }
            // When pinAlgMode is absent, mAlg 2 gives 8 and mAlg 1 gives 3; any other mAlg gives
            // 1, replaced by 0 on 8.0 and later. For example, mAlg 0 on API 28 ends with
            // pinAlgMode 0.
            if (!bundle.containsKey("pinAlgMode")) {
                if (mAlg == 2) {
                    bundle.putInt("pinAlgMode", 8);
                } else if (mAlg == 1) {
                    bundle.putInt("pinAlgMode", 3);
                } else {
                    bundle.putInt("pinAlgMode", 1);
                    if (andver8) {
                        bundle.putInt("pinAlgMode", 0);
                    }
                }
            }
            // A bundle without onlinePin is treated as online.
            boolean isOnlinePin = bundle.getBoolean("onlinePin", true);
            Ped.getBundleStringLogOut(TAG + "getPinBlockEx MK/SK, param", bundle);
            // Read once per request; the result and isOnlinePin are captured by the callback and
            // only matter on the pre-8.0 path.
            String val = SystemProperties.getSystemProperty("urv.hw.tpsw", "");
            logfile.printLog(TAG + "urv.hw.tpsw:" + val);
            boolean isTPSW = TextUtils.equals("true", val);
            if (mSeManager == null) {
                mSeManager = new SEManager();
            }
            mSeManager.getPinBlockEx(bundle, new IInputActionListener.Stub() {

                @Override
                public void onInputChanged(int type, int result, Bundle data) {
                    logfile.printLog(TAG + "getPinBlockEx===onInputChanged：type=" + type + ", result=" + result);
                    Ped.getBundleStringLogOut(TAG + "getPinBlockEx MK/SK===onInputChanged", data);
                    if (listener == null) {
                        lastErrorCode = -1;
                        logfile.printLog(TAG + "PinInputListener is null");
                        return;
                    }
                    // Below 8.0, cancel and timeout arrive as 16 and 17 when the property is true
                    // and the PIN is online, but as 1 and -1 otherwise. In both tables, onError
                    // receives the event type, not result.
                    if (!andver8) {// below Android 8.0
                        if (isTPSW && isOnlinePin) {// TPSW device with online PIN
                            if (type == 2) { //led input pin
                                listener.onInput(result, type);
                                return;
                            } else if (type == 0) {
                                lastErrorCode = type;
                                // Result 0 confirms with no block; otherwise the raw pinBlock,
                                // possibly null, is passed unconverted with false.
                                if (result == 0) {
                                    listener.onConfirm(null, true);
                                } else {
                                    byte[] pinBlock = data.getByteArray("pinBlock");
                                    listener.onConfirm(pinBlock, false);
                                }
                            } else if (type == 16) {
                                lastErrorCode = type;
                                listener.onCancel();
                            } else if (type == 17) {
                                lastErrorCode = type;
                                listener.onTimeOut();
                            } else {
                                lastErrorCode = type;
                                listener.onError(type);
                            }
                        } else {
                            if (type == 2) { //led input pin
                                listener.onInput(result, type);
                                return;
                            } else if (type == 0) {
                                lastErrorCode = type;
                                if (result == 0) {
                                    listener.onConfirm(null, true);
                                } else {
                                    byte[] pinBlock = data.getByteArray("pinBlock");
                                    listener.onConfirm(pinBlock, false);
                                }
                            } else if (type == 1) {
                                lastErrorCode = type;
                                listener.onCancel();
                            } else if (type == -1) {
                                lastErrorCode = type;
                                listener.onTimeOut();
                            } else {
                                lastErrorCode = type;
                                listener.onError(type);
                            }
                        }

                        // Every pre-8.0 event ends here, so the table below is never consulted on
                        // older releases.
                        return;
                    }


                    if (type == 2) { //led input pin
                        listener.onInput(result, type);
                        return;
                    } else if (type == 0) {
                        lastErrorCode = type;
                        // On 8.0 and later, type 0 without a pinBlock key, with result 0 or with
                        // an empty block confirms with (null, true); otherwise the raw block is
                        // passed unconverted.
                        if (!data.containsKey("pinBlock")) {
                            listener.onConfirm(null, true);
                            return;
                        }

                        if (result == 0) {
                            listener.onConfirm(null, true);
                        } else {
                            byte[] pinBlock = data.getByteArray("pinBlock");
                            if (pinBlock != null && pinBlock.length > 0) {
                                listener.onConfirm(pinBlock, false);
                            } else {
                                listener.onConfirm(null, true);
                            }
                        }
                        return;
                    } else if (type == 1) { //input done
                        lastErrorCode = type;
                        if (result != 0) {
                            lastErrorCode = result;
                            listener.onError(result);
                            return;
                        }

                        byte[] pinBlock = data.getByteArray("pinBlock");
                        if (pinBlock != null && pinBlock.length > 0) {

                            byte[] ascPinBlock = new byte[pinBlock.length * 2];
                            Funs.BcdToAsc(ascPinBlock, pinBlock, ascPinBlock.length);

                            listener.onConfirm(ascPinBlock, false);
                        } else {
                            listener.onConfirm(null, true);
                        }
                        return;
                    } else if (type == 3) { //input done
                        lastErrorCode = type;
                        if (result != 0) {
                            lastErrorCode = result;
                            listener.onError(result);
                            return;
                        }

                        byte[] pinBlock = data.getByteArray("pinBlock");
                        if (pinBlock != null && pinBlock.length > 0) {

                            byte[] ascPinBlock = new byte[pinBlock.length * 2];
                            Funs.BcdToAsc(ascPinBlock, pinBlock, ascPinBlock.length);

                            listener.onConfirm(ascPinBlock, false);
                        } else {
                            listener.onConfirm(null, true);
                        }
                        return;
                    } else if (type == 16) {
                        lastErrorCode = type;
                        listener.onCancel();
                        return;
                    } else if (type == 17) {
                        lastErrorCode = type;
                        listener.onTimeOut();
                        return;
                    } else {
                        lastErrorCode = type;
                        listener.onError(type);

                    }
                }

            });
        } catch (Exception e) {
            // Failures while preparing or submitting the request surface as onError(-99) with
            // lastErrorCode -1.
            e.printStackTrace();
            lastErrorCode = -1;
            logfile.printLog(TAG + "MESSAGE_GETPINBLOCKEX:" + e.getMessage());
            listener.onError(-99);//exception
        }
    }

    /**
     * get rsa public key model
     *
     * @return boolean return success or not
     * @throws Exception Exception class
     */
    public boolean getRSAPublicKeyModel(byte[] bPublicKey, int[] publicKeyLen, int[] exponentLen) throws Exception {
        logfile.printLog(TAG + "getRSAPublicKeyModel");
        // The SE fills the caller's arrays; publicKeyLen and exponentLen must each have at least
        // one element, because element 0 is read on success.
        boolean bRet = mSeManager.getRSAPublicKeyModel(bPublicKey, publicKeyLen, exponentLen);
        logfile.printLog(TAG + "getRSAPublicKeyModel, status:" + bRet);
        if (bRet) {
            logfile.printLog(TAG + "publicKeyLen[0]:" + publicKeyLen[0]);
            logfile.printLog(TAG + "getRSAPublicKeyModel, result:" + Funs.bytesToHexString(bPublicKey));
            logfile.printLog(TAG + "exponent[0]:" + exponentLen[0]);
        }
        // The SE returns only a boolean, so lastErrorCode can only become 0 or -1 here.
        if (bRet) {
            lastErrorCode = 0;
        } else {
            lastErrorCode = -1;
        }
        return bRet;
    }

    public boolean isKeyExist(int algorithm, int mKeyIdx) {
        StringBuilder sb = new StringBuilder();
        String TAG = PinPadProviderImpl.TAG ;
        sb.append(TAG).append("isKeyExist()->keyType:").append(algorithm).append(", keyId:").append(mKeyIdx);
        logfile.printLog(sb.toString());

        // Presence is inferred by running calcDes on a fresh 8-byte buffer with the candidate key:
        // return 0 means the key exists, and any non-zero code, whatever its cause, is reported as
        // absent.
        boolean isExist = false;
        int mkeyType;
        int keyIdx = mKeyIdx;
        byte[] data = new byte[8];
        byte[] outData = new byte[16];
        int ret = -1;
        // 1 is the same mode value calculateDes sends for isEncrypt 0, and mKeyAlgorithm 1 sits in
        // the position of its isMark argument.
        int mAlgorithm = 1;
        int mKeyType;
        int mKeyAlgorithm = 1;

        // Type 0 probes the master key, code 4, or 13 when mAlg is 2.
        if (algorithm == 0) {
            if (mAlg == 2) {
                mkeyType = 13;
            } else {
                mkeyType = 4;
            }

            ret = Ped.getInstance().calcDes(mkeyType, keyIdx, data.length,
                    data, outData, mAlgorithm, mKeyAlgorithm);
            logfile.printLog(TAG + "isKeyExist -----------mKeyIdx:" + keyIdx + "-ret =>" + ret);

            lastErrorCode = ret;
            if (ret == 0) {
                logfile.printLog(Funs.bytesToHexString(outData));
            }
            if (ret == 0) {
                isExist = true;
            } else {
                isExist = false;
            }
        } else {
            logfile.printLog(TAG + "isKeyExist -----------mKeyIdx:" + keyIdx + " keyType =>" + algorithm);
            // Types 1 to 4 use the work-key mapping from loadWorkKey; any other value, such as 5
            // or -1, returns false with lastErrorCode -1 without calling Ped.
            if (mAlg == 2) {

                if (1 == algorithm) {
                    mKeyType = 12;
                } else if (2 == algorithm) {
                    mKeyType = 11;
                } else if (3 == algorithm || 4 == algorithm) {
                    mKeyType = 10;
                } else {
                    lastErrorCode = -1;
                    return false;
                }
            } else {
                if (1 == algorithm) {
                    mKeyType = 3;
                } else if (2 == algorithm) {
                    mKeyType = 2;
                } else if (3 == algorithm || 4 == algorithm) {
                    mKeyType = 1;
                } else {
                    lastErrorCode = -1;
                    return false;
                }
            }

            ret = Ped.getInstance().calcDes(mKeyType, keyIdx, data.length,
                    data, outData, mAlgorithm, mKeyAlgorithm);
            logfile.printLog(TAG + "isKeyExist -----------mKeyIdx:" + keyIdx + "-ret =>" + ret);

            lastErrorCode = ret;
            if (ret == 0) {
                logfile.printLog(Funs.bytesToHexString(outData));
            }
            if (ret == 0) {
                isExist = true;
            } else {
                isExist = false;
            }
        }


        return isExist;
    }

    public int loadDukptBlob(int iMasterKeyIndex, byte[] blob, int blobLen) {
        StringBuilder sb = new StringBuilder();
        String TAG = PinPadProviderImpl.TAG ;
        sb.append(TAG).append("loadDukptBlob, keySlot:").
                append(iMasterKeyIndex).append(", blobLen:").append(blobLen).append("");
        logfile.printLog(sb.toString());
        // A null blob is only logged and still forwarded; the SE code decides the result.
        if (blob == null) {
            logfile.printLog(TAG + "blob is null");
        } else {
            logfile.printLog(TAG + "blob:" + Funs.bytesToHexString(blob));
        }
        int iRet = mSeManager.loadDukptBlob(iMasterKeyIndex, blob, blobLen);

        logfile.printLog(TAG + "loadDukptBlob, iRet:" + iRet);
        lastErrorCode = iRet;
        return iRet;
    }

    /**
     * load the encrypted main key.
     */
    public boolean loadEncryptMainKey(int tekIdx, int keyIdx, byte[] mainKey, byte[] keyStatus) {
        StringBuilder sb = new StringBuilder();
        String TAG = PinPadProviderImpl.TAG ;
        String log="loadEncryptMainKey() start ->tekId:" + tekIdx + ", keyId:";
        sb.append(TAG).append(log).append(keyIdx);
        logfile.printLog(sb.toString());

        // Null or empty key data is refused before the index is checked.
        if (mainKey == null || mainKey.length <= 0) {
            lastErrorCode = -1;
            logfile.printLog(TAG + "KEY IS NULL");
            return false;
        }

        // Only the target index is range-checked (1 to 150 inclusive); tekIdx is passed to Ped as
        // given.
        if (keyIdx < 1 || keyIdx > 150) {
            lastErrorCode = -1;
            logfile.printLog(TAG + "keyId IS WRONG");
            return false;
        }

        if (keyStatus == null) {
            logfile.printLog(TAG + "checkValue is null");
        } else {
            logfile.printLog(TAG + "loadEncryptMainKey() ->checkValue:" + Funs.bytesToHexString(keyStatus));
        }

        // Code 13 is used only when mAlg is 2; mAlg 1 writes with code 4, and mAlg itself is
        // passed along.
        int keyType = 4;
        if (mAlg == 2) {
            keyType = 13;
        }
        // tekIdx and the true flag are what separate this write from loadMainKey, which sends 0
        // and false.
        int ret = Ped.getInstance().Selderix_PCIWriteMKey(keyType, keyIdx, tekIdx, mainKey.length,
                mainKey, keyStatus, true, mAlg);
        logfile.printLog(TAG + "Selderix_PCIWriteMKey:" + ret);
        lastErrorCode = ret;

        return ret == 0;
    }

    /**
     * load the primary key.
     */
    public boolean loadMainKey(int keyIdx, byte[] mainKey, byte[] keyStatus) {
        StringBuilder sb = new StringBuilder();
        String TAG = PinPadProviderImpl.TAG ;
        sb.append(TAG).append("loadMainKey() ->keyId:").append(keyIdx);
        logfile.printLog(sb.toString());
        if (mainKey == null || mainKey.length <= 0) {
            lastErrorCode = -1;
            logfile.printLog(TAG + "The key data is null");
            return false;
        }

        // A missing check value sets lastErrorCode to -1, but the write still proceeds and then
        // overwrites that code with the Ped result.
        if (keyStatus == null) {
            lastErrorCode = -1;
            logfile.printLog(TAG + "checkValue is null");
        } else {
            logfile.printLog(TAG + "loadPlainMainKey() ->checkValue:" + Funs.bytesToHexString(keyStatus));
        }

        // An out-of-range index returns false without setting lastErrorCode in this branch.
        if (keyIdx < 1 || keyIdx > 150) {
            return false;
        }

        int keyType = 4;
        if (mAlg == 2) {
            keyType = 13;
        }
        // Sent with TEK index 0 and flag false; loadTEK sends exactly the same request for the
        // same index and data.
        int ret = Ped.getInstance().Selderix_PCIWriteMKey(keyType, keyIdx, 0, mainKey.length,
                mainKey, keyStatus, false, mAlg);
        logfile.printLog(TAG + "Selderix_PCIWriteMKey:" + ret);
        lastErrorCode = ret;

        return ret == 0;
    }

    public boolean loadTEK(int keyIdx, byte[] tek, byte[] keyStatus) {
        StringBuilder sb = new StringBuilder();
        String TAG = PinPadProviderImpl.TAG ;
        sb.append(TAG).append("loadTEK() start:").append("keyId=").append(keyIdx);
        logfile.printLog(sb.toString());
        if (keyStatus == null) {
            logfile.printLog(TAG + "checkValue is null");
        } else {
            logfile.printLog(TAG + "loadTEK() ->checkValue:" + Funs.bytesToHexString(keyStatus));
        }
        // The index is checked before the key data, the reverse of loadMainKey; both checks set
        // lastErrorCode to -1.
        if (keyIdx < 1 || keyIdx > 150) {
            lastErrorCode = -1;
            return false;
        }
        if (tek == null || tek.length == 0) {
            lastErrorCode = -1;
            return false;
        }

        int keyType = 4;
        if (mAlg == 2) {
            keyType = 13;
        }
        int ret = Ped.getInstance().Selderix_PCIWriteMKey(keyType, keyIdx, 0, tek.length,
                tek, keyStatus, false, mAlg);
        logfile.printLog(TAG + "Selderix_PCIWriteMKey:" + ret);
        lastErrorCode = ret;

        return ret == 0;
    }

    /**
     * load the work key.
     */
    public boolean loadWorkKey(int algorithm, int mainKeyIdx, int workKeyIdx, byte[] workKey, byte[] kcv) {
        String TAG = PinPadProviderImpl.TAG ;
        logfile.printLog(TAG + "loadWorkKey() start");
        StringBuilder sb = new StringBuilder();
        sb.append(TAG).append("loadWorkKey()->").append("keyType:").append(algorithm).append(", mkId:").append(mainKeyIdx);
        sb.append(", wkId:").append(workKeyIdx);
        logfile.printLog(sb.toString());
        int keyIdx = workKeyIdx;

        // Null or empty key data returns false before the index check.
        if (workKey == null || workKey.length == 0) {
            lastErrorCode = -1;
            logfile.printLog(TAG + "key is is null");
            return false;
        }
        // Only the work-key index is range-checked; mainKeyIdx reaches Ped as given.
        if (keyIdx < 1 || keyIdx > 150) {
            lastErrorCode = -1;
            logfile.printLog(TAG + "key index need to be 1-150");
            return false;
        }
        if (kcv == null) {
            logfile.printLog(TAG + "checkValue is null");
        } else {
            logfile.printLog(TAG + "checkValue:" + BytesUtil.bytes2HexString(kcv));
        }
        logfile.printLog(TAG + "key:" + BytesUtil.bytes2HexString(workKey));
        int mKeyType;

        // Accepts API types 1 to 4 only; unlike calculateDes and isKeyExist, type 0 is rejected
        // here. mAlg 2 adds 9 to the code, so type 2 becomes 11.
        if (mAlg == 2) {
            if (1 == algorithm) {
                mKeyType = 12;
            } else if (2 == algorithm) {
                mKeyType = 11;
            } else if (3 == algorithm || 4 == algorithm) {
                mKeyType = 10;
            } else {
                lastErrorCode = -1;
                return false;
            }
        } else {
            if (1 == algorithm) {
                mKeyType = 3;
            } else if (2 == algorithm) {
                mKeyType = 2;
            } else if (3 == algorithm || 4 == algorithm) {
                mKeyType = 1;
            } else {
                lastErrorCode = -1;
                return false;
            }
        }

        // kcv may be null (diversifiedKey passes null), and the constant 1 and mAlg are passed
        // through to Ped.
        int ret = Ped.getInstance().pciWriteWorkKey(mKeyType, keyIdx,
                workKey.length, workKey, mainKeyIdx, kcv, 1, mAlg);
        lastErrorCode = ret;
        return ret == 0;
    }

    public void setKeyAlgorithm(int algorithm) {
        String TAG = PinPadProviderImpl.TAG ;
        logfile.printLog(TAG + "setKeyAlgorithm() start:");
        StringBuilder sb = new StringBuilder();
        sb.append(TAG).append("setKeyAlgorithm() ->algorithm:").append(algorithm);
        logfile.printLog(sb.toString());
        // No validation: any integer is stored and affects every later mapping process-wide. For
        // example, after setKeyAlgorithm(2), loadWorkKey(1, ...) writes type 12, and after
        // setKeyAlgorithm(5) calcMAC computes nothing and returns null.
        mAlg = algorithm;
    }
}
