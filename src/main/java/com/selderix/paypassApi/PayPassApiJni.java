/*
 * Loads the native library NfcApi when the class is first initialised, declares the static native
 * methods, and relays events to one registered listener. The callBack methods are public static
 * forwarders: each returns without effect while no listener is set, and those that receive byte
 * arrays decode them as GBK text before calling the listener. Listener state lives in static
 * fields, so one registration serves every caller in the process and a later registration replaces
 * the earlier one.
 */
package com.selderix.paypassApi;

import com.selderix.i9000s.api.emv.CAPK;
import com.selderix.i9000s.api.emv.ContactlessAidData;
import com.selderix.i9000s.api.emv.LOG;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class PayPassApiJni {

	/**
	 * Receiver for the events the callBack methods forward; its string arguments arrive already
	 * decoded from GBK and are null when that decoding throws.
	 */
	public interface JniPayPassListener {
		public abstract void onErrorInfor(int info, String error);

		public abstract void onTransResult(byte result);

		public abstract void onRequestOnline();

		public abstract void requestImportPin(final int type,
				final int lastFlag, final String info);

		public abstract void requestTipsConfirm(final int msgID,
				final String msgInfo);
	}

	static JniCheckCardListener mJniCheckCardListener;

	/**
	 * The single receiver for all forwarded events; while it is null, which is its initial value,
	 * every callBack method does nothing.
	 */
	static JniPayPassListener mJniPayPassListener;

	public interface JniCheckCardListener {
	}

	static {
		// A failed load is caught as an Error and only logged, so class initialisation still
		// completes; any native method called afterwards then throws UnsatisfiedLinkError.
		try {
			System.loadLibrary("NfcApi");
			LOG.d("emvlog", "load  NfcApi lib so OK");
		} catch (Error e) {
			e.printStackTrace();
			LOG.e("emvlog", "load  NfcApi lib so fail="+e.toString());
		}
	}

	public static void setCheckCardListener(
			JniCheckCardListener checkCardListener) {
		mJniCheckCardListener = checkCardListener;
	}

	/**
	 * Replaces any previous listener; passing null stops all forwarding.
	 */
	public static void setPayPassListener(
			JniPayPassListener paypassStatusListener) {
		mJniPayPassListener = paypassStatusListener;
	}

	/**
	 * Decodes errorInfo as GBK and passes status through unchanged; if the charset is unavailable
	 * the exception is printed and the listener receives a null string instead.
	 */
	public static void callBackOnErrorInfor(int status, byte[] errorInfo) {
		if (mJniPayPassListener != null) {
			String error = null;
			try {
				error = new String(errorInfo, "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			mJniPayPassListener.onErrorInfor(status, error);
		}
	}

	public static void callBackOnRequestOnline() {
		if (mJniPayPassListener != null) {
			mJniPayPassListener.onRequestOnline();
		}
	}

	public static void callBackOnTransResult(int status) {
		if (mJniPayPassListener != null) {
			// Only the low eight bits reach the listener, e.g. status 0x1A3 becomes 0xA3, which as
			// a signed byte is -93.
			mJniPayPassListener.onTransResult((byte) (status & 0xff));
		}
	}

	public static void callBackRequestImportPin(final int type, final int lastFlag,
			byte[] leftTries) {
		if (mJniPayPassListener != null) {
			String left = null;
			try {
				// leftTries is decoded the same way and handed on as the info string, while type
				// and lastFlag pass through untouched.
				left = new String(leftTries, "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			mJniPayPassListener.requestImportPin(type, lastFlag, left);
		}
	}

	public static void callBackRequestTipsConfirm(final int msgID, byte[] msgInfo) {
		if (mJniPayPassListener != null) {
			String msg = null;
			try {
				// A null msg reaches the listener only when GBK decoding throws; msgID is
				// forwarded as given.
				msg = new String(msgInfo, "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			mJniPayPassListener.requestTipsConfirm(msgID, msg);
		}
	}

	/**
	 * Every method from here to the end is native; its body is resolved from the library loaded in
	 * the static block, so none of them works if that load failed.
	 */
	public static native int IsRupayLegacyMode();

	public static native void NativeProcessPayPassKernel(int terminalType,
			int countryCode, long amount, long otherAmount, int currencyCode,
			int transType, int DateTime, int kernelSelect, int isSignEna);

	public static native void NativeCheckCard(int timeOut);

	public static native void NativeAbortPayPass();

	public static native int NativeInitialKernel();

	public static native int NativeSetTermPara(byte[] data, int dataLen);

	public static native int NativeAIDListClear();

	public static native int NativeAIDClear();

	public static native int NativeCAPKClear();

	public static native void NativeLogOutEnable(int enableFlag);

	public static native int NativeUpdateAIDList(byte[] data, int dataLen);

	public static native int NativeUpdateAID(byte[] data, int dataLen);

	public static native int getAIDList(byte[] data);

	public static native int NativeUpdateCAPK(byte[] data, int dataLen);

	public static native int NativeDeleteCAPK(byte[] CAPKDeleteIndex, int dataLen);

	public static native int getCAPKList(byte[] data);

	public static native int GetTLV(int tag,  byte[] data);	

	public static native int GetFormatEmvTrack(byte[] trackDatas, int[] dataLen);

	public static native int NativeGetEncryptEmvTrack(byte[] trackDatas,
			int[] dataLen, byte[] KSN);
	
	public static native int NativeGetMstripFlag();
	
	public static native int GetCardType();
	
	public static native ArrayList<CAPK> getCAPKDetail();
	
	public static native ArrayList<ContactlessAidData> getAIDDetail();	

	public static native int NativeImportPin(byte[] pinData, int pinDataLen);

	public static native int NativeImportOnlineResp(int respCode,
			byte[] ICCRespData, int isRecJudged, byte[] ICCRespDataList,
			int dataLen);

	public static native int NativeClearKernelTransLog(int flag,
			byte[] CtlLogEntry, int CtlLogEntryLen);

	public static native int GetKernelVersion(int transType, int mode,
			byte[] approveContent);

	public static native int IsTransTypeMatchAID(int cardType);
	
	public static native int NativeGetTagValue(int tag, byte[] tagData);
	
	public static native void NativeSetConfigInfor(int configIndex,byte[] configInfo, int configType);
	public static native int NativeDukptInitial(int DukptKeyMode,byte[] DukptKey, int DukptKeyIndex,byte[] DukptKSN, int DukptMode,byte[] DukptCheckData, int DukptModeLen);
	public static native int NativeDukptEcryptData(int DukptEcryMode,int TDEABMode,byte[] InputData, int InputLen,byte[] OutputData, int[] OutputLen,byte[] OutputKSN);
	
	
	public static native int IsI9100Mode(int cardType);
	
	public static native int EnableBeeper(int cardType);

	public static native int EnableRefundCVMForVisa(int cardType);
	
	public static native void ImportModelNameToKernel(String modelName);

}
