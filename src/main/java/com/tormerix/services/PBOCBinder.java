/*
 * Exposes card detection, chip and contactless transaction control, and terminal parameter
 * loading, mostly as JavaScript-callable methods, by forwarding to the platform EMV core, the
 * PbocFlow handler, KernelProcessor and shared configuration singletons. checkCards drives one
 * static CardReader and records each outcome as a numeric card type in PosConfig.cardType: 258
 * magstripe, 259 contact chip, 260 contactless, 261 M1, or 257 after an error. Most later calls
 * check that value before acting. startEmvProcess and startTransfer copy the transaction intent
 * into PosConfig's deviceHelper and start the reader. The step methods only post message codes to
 * PbocFlow's handler or pass data to KernelProcessor, and setEmvCallBackLevel sets the two
 * capability flags that gate the contact and contactless step methods.
 */
package com.tormerix.services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import app.emv.EmvConfig;
import app.emv.EmvParamStore;
import app.emv.KernelManager;
import app.emv.KernelProcessor;
import app.emv.TransferControl;

import com.tormerix.base.application.BaseBinder;
import com.tormerix.verify.DataVerify;
import com.bw.jni.BwKernel;
import com.pos.sdk.accessory.PosAccessoryManager;
import com.pos.sdk.card.PosCardManager;
import com.pos.sdk.emvcore.PosEmvAppList;
import com.pos.sdk.emvcore.PosEmvCapk;
import com.pos.sdk.emvcore.PosEmvCoreManager;
import com.pos.sdk.emvcore.PosEmvParam;
import com.pos.sdk.emvcore.PosTermInfo;
import com.pos.sdk.security.PosSecurityManager;
import com.pos.sdk.utils.PosByteArray;

import app.emv2.RuPayPrMacqParam;
import app.emv2.RuPayServicesParam;
import app.emv2.TerminalInfo;

import app.payment.CardInfoData;
import app.payment.CapabilityConfig;
import app.payment.TransactionIntent;
import app.payment.CardHexData;
import app.payment.LogUtil;

import androidx.annotation.NonNull;

import java.util.List;

import app.pboc.AppInfo;
import app.pboc.EventDispatcher;
import app.pboc.HexDumpLogger;
import app.pboc.HexLogger;
import app.pboc.PbocFlow;
import app.pboc.QpbocTransactor;
import app.pboc.PiccReader;

import app.pos.device.AsciiHexCodec;
import app.pos.device.CardNumberUtil;
import app.pos.device.DeviceUtil;
import app.util.HexUtil;
import app.pos.device.StringUtil;
import app.pos.device.PosConfig;
import app.pos.device.EmvParamManager;
import app.pos.device.TlvUtil;

import logging.Logger;
import barcode.LogHelper;

import callback.EventListener;
import callback.ResultListener;

/**
 * 专门处理PBOC接口
 */
public class PBOCBinder extends BaseBinder {
	/**
	 * Accepted values for setEmvCallBackLevel, which maps each one to the PinPadOffline and
	 * PinBypassed flags in CapabilityConfig. Any other value enables both flags.
	 */
	public static final int NO_SUPPORT_EXTRA_CALLBACK = 0x00;
	public static final int SUPPORT_EXTRA_CALLBACK_CONTACT_CONTACTLESS = 0x01;
	public static final int SUPPORT_EXTRA_CALLBACK_ONLY_CONTACT = 0x08;
	public static final int SUPPORT_EXTRA_CALLBACK_ONLY_CONTACTLESS = 0x04;
	/**
	 * The singletons are cached once per instance. Calls through them and through getInstance()
	 * reach the same objects, so state set here, such as mApp.cardType, is seen everywhere else.
	 */
	private PbocFlow pboc = PbocFlow.getInstance();
	private QpbocTransactor qpboc = QpbocTransactor.getInstance();
	private PiccReader transferState = PiccReader.getInstance();
	private PosConfig mApp = PosConfig.getInstance();
	/**
	 * Set by startEmvProcess and startTransfer when the intent carries no positive amount. While
	 * it is true, setAmount also posts message 21 to the PbocFlow handler after storing the
	 * amount.
	 */
	private boolean NeedGoTo = false;
	private int cardtype;
	/**
	 * Starts at -1 and changes only through setLastErrCode; nothing in this class sets it on
	 * failure.
	 */
	public int lastErrCode = -1;
	/**
	 * Replaced on every checkCards call. The detection callbacks read this field when they fire,
	 * so results always go to the most recent callback, even for a reader started earlier.
	 */
	private ResultListener listener = null;
	/**
	 * Static and volatile, so all instances share one reader. It is created lazily under a class
	 * lock in checkCards and stays null until then, which turns the StopCheckCards calls into
	 * no-ops.
	 */
	private static volatile CardReader reader;

	/**
	 * Passes 0 to BaseBinder and keeps the context in the inherited androidContext field.
	 */
	public PBOCBinder(@NonNull Context context) {
		super(0);
		Logger.info(getClass(), "获取一次PBOC_SERVICE！！！");
		Logger.info(getClass(), "Get a PBOC_SERVICE!!!");
		androidContext = context;
	}

	/**
	 * Reads a stored key from the platform security manager. It first checks the SDK version and
	 * opened state, which throw on failure, and returns null when PedGetKeyEntry reports a nonzero
	 * status.
	 */
	private static byte[] GetKeyBytes(int num) throws Exception {
		DeviceUtil.checkSdkVersionGreater("2.0.17_20161222");

		DeviceUtil.checkOpened(CapabilityConfig.getInstance().isPersistApiExist());

		PosSecurityManager securityManager = PosSecurityManager.getDefault();

		// The key name is the index followed by a fixed suffix; for example, num 3 looks up
		// "3CUSTOMIZE_KEY.key".
		String keyName = num + "CUSTOMIZE_KEY.key";
		PosByteArray offset = new PosByteArray();
		if (securityManager.PedGetKeyEntry(keyName, offset) != 0) {
			return null;
		}
		return offset.buffer;
	}

	/**
	 * Clears every terminal-supported application in the contact EMV core. When oversea cards are
	 * supported, it also logs and calls the EmvParamStore record count.
	 */
	@JavascriptInterface
	public void DelAid() throws Exception {
		PosEmvCoreManager.getDefault().EmvDelAllTermSptApp();
		if (CapabilityConfig.getInstance().isSupportOverseaCards()) {
			Logger.info(getClass(), "DelAid>>>");
			EmvParamStore.getInstance().getRecordCount();
		}
	}

	/**
	 * Clears every CAPK in the contact EMV core, with the same oversea-only EmvParamStore call
	 * pattern as DelAid.
	 */
	@JavascriptInterface
	public void DelCapk() throws Exception {
		PosEmvCoreManager.getDefault().EmvDelAllCapk();
		if (CapabilityConfig.getInstance().isSupportOverseaCards()) {
			Logger.info(getClass(), "DelCapk>>>");
			EmvParamStore.getInstance().getLength();
		}
	}

	/**
	 * Stops every detection mode on the shared reader. Does nothing if checkCards has never
	 * created it.
	 */
	@JavascriptInterface
	public void StopCheckCards() throws Exception {
		if (reader != null) {
			reader.stopDetect();
		}
	}

	/**
	 * Stops a single detection mode, keyed by the same card-type numbers checkCards reports: 258
	 * magstripe, 259 contact chip, 260 contactless, 261 M1. Any other value is ignored.
	 */
	@JavascriptInterface
	public void StopCheckCards(int type) throws Exception {
		if (reader != null) {
			switch (type) {
			case 258:
				reader.stopMag();
				break;
			case 259:
				reader.stopIcc();
				break;
			case 260:
				reader.stopPicc();
				break;
			case 261:
				reader.stopM1();
				break;
			default:
				break;
			}
		}
	}

	@JavascriptInterface
	public void checkCards(boolean mag, boolean icc, boolean picc, boolean m1, int timeout, @NonNull ResultListener callback)
			throws Exception {
		// Both checks run before any reader state is touched, so a rejected call leaves the
		// previous reader settings and listener in place.
		validateMinNumber(timeout, "timeout", 0);
		validateNull(callback, "callback");
		// 单例
		if (reader == null) {
			synchronized (PBOCBinder.class) {
				if (reader == null) {
					reader = new CardReader(mag, icc, picc, m1, timeout);
				}
			}
		} else {
			reader.setMag(mag);
			reader.setIcc(icc);
			reader.setPicc(picc);
			reader.setM1(m1);
			reader.setTimeout(timeout);
		}
		// The listener must be stored before detect_new, because the anonymous callbacks below
		// reach it through this field.
		listener = callback;
		reader.detect_new(new PosEmvCoreManager.EventListener() {

			public void onInfo(PosEmvCoreManager manager, int state, int arg2) {
				Logger.info(getClass(), "onInfo");
			}

			@Override
			public void onCardDetected(PosEmvCoreManager manager, int cardtype) {
				LogUtil.log("onCardDetected = ", cardtype, getClass());
				switch (cardtype) {
				// The contact chip case passes no intent and returns straight away, so the
				// trailing log below runs only for the other cases.
				case 1:
					DataVerify.getInstance().verifyIcc();
					mApp.cardType = 259;
					mApp.deviceHelper.setDeviceFlag(TransactionIntent.DEVICE_FLAG_ICC);
					Logger.info(this.getClass(), "icc");
					listener.onDetected(259, null);
					return;
				// For contactless, the intent holds only the card type 260 written through
				// CardInfoData.
				case 2:
					DataVerify.getInstance().verifyPicc();
					mApp.cardType = 260;
					mApp.deviceHelper.setDeviceFlag(TransactionIntent.DEVICE_FLAG_NFC);
					Logger.info(this.getClass(), "已检测到 PICC ");
					Logger.info(this.getClass(), "PICC has been detected ");
					CardInfoData cardInfo = new CardInfoData(new Intent(), 0);
					cardInfo.setCardType(260);
					listener.onDetected(260, cardInfo.intent);
					break;
				// For magstripe, each track is read separately; a null track leaves its flag false
				// and its slot in trackData null.
				case 4:
					Logger.info(this.getClass(), "检测到磁条卡");
					Logger.info(this.getClass(), "Detect the magnetic stripe card");
					DataVerify.getInstance().verifyMag();
					mApp.cardType = 258;
					boolean[] trackFlags = new boolean[3];
					Intent returnIntent = new Intent();
					CardHexData cardHexData = new CardHexData(returnIntent, 0);
					String[] trackData = new String[3];
					trackFlags[0] = false;
					trackFlags[1] = false;
					trackFlags[2] = false;
					Logger.info(this.getClass(), "处理一磁道数据");
					Logger.info(this.getClass(), "Processing track1 data");
					// Track 1 is kept only as a String in trackData, unlike tracks 2 and 3, which
					// are also written as hex fields.
					byte[] track1Data = reader.getMagData(1);
					if (track1Data != null) {
						trackData[0] = new String(track1Data);
						trackFlags[0] = true;
					}

					Logger.info(this.getClass(), "处理二磁道数据");
					Logger.info(this.getClass(), "Processing track2 data");
					// The PAN, service code, expiry, masked PAN and deviceHelper card number all
					// come from track 2. Without track 2 none of them are set.
					byte[] track2Data = reader.getMagData(2);
					if (track2Data != null) {
						trackData[1] = new String(track2Data);
						cardHexData.setTrack2WithHexString(new String(track2Data));
						cardHexData.setServiceCode(CardNumberUtil.extractServiceCode(track2Data));
						cardHexData.setExpiredDate(CardNumberUtil.extractExpiry(track2Data));
						trackFlags[1] = true;
						cardHexData.setPan(CardNumberUtil.extractPan(track2Data, track2Data.length));
						Logger.info(getClass(), "磁条卡maskcardno = " + CardNumberUtil.maskPan(CardNumberUtil.extractPan(track2Data, track2Data.length), true));
						Logger.info(getClass(),
								"Magnetic stripe card maskcardno = " + CardNumberUtil.maskPan(CardNumberUtil.extractPan(track2Data, track2Data.length), true));
						cardHexData.setMaskedPan(CardNumberUtil.maskPan(CardNumberUtil.extractPan(track2Data, track2Data.length), true));
						mApp.deviceHelper.setCardNo(CardNumberUtil.extractPan(track2Data, track2Data.length));
					} else {
						trackFlags[1] = false;
					}

					// Track 3 is stored both as hex in cardHexData and as a String in
					// trackData[2].
					byte[] track3Data = reader.getMagData(3);
					if (track3Data != null) {
						cardHexData.setTrack3WithHexString(new String(track3Data));
						trackFlags[2] = true;
						trackData[2] = new String(track3Data);
					} else {
						trackFlags[2] = false;
					}

					cardHexData.setTrackFlags(trackFlags);
					cardHexData.setTracks(trackData);
					// The beep happens only in the default-oversea configuration, before the
					// listener is told.
					if (CapabilityConfig.getInstance().isDefaultOverseaCards()) {
						PosAccessoryManager.getDefault().setBeep(true, CapabilityConfig.defaultTimeout, CapabilityConfig.maxRetry);
					}
					listener.onDetected(258, cardHexData.intent);
					break;
				// For M1, the card serial number is taken from the reader's M1 info and sent with
				// type 261.
				case 8:
					mApp.cardType = 261;
					Logger.info(this.getClass(), "已检测到 M1 ");
					Logger.info(this.getClass(), "M1 has been detected ");
					CardInfoData mIntent = new CardInfoData(new Intent(), 0);
					mIntent.setCardType(261);
					mIntent.setMSerialNo(reader.getM1cardinfo().mSerialNum);
					listener.onDetected(261, mIntent.intent);
					break;
				// Any other detection value changes no state and calls no listener.
				default:
					break;
				}
				Logger.info(getClass(), "unregisterListener");
			}

			@Override
			public void onError(PosEmvCoreManager manager, int error, int code) {
				Logger.debug(getClass(), "onError = " + error);
				Intent intent = new Intent();
				switch (error) {
				case 1:
					mApp.cardType = 257;
					intent.putExtra("state", "card_search");
					intent.putExtra("code", -8);
					Logger.debug(getClass(), "PosEmvErrCode.EXCEPTION_ERR");
					break;
				case 2:
					mApp.cardType = 257;
					intent.putExtra("state", "card_search");
					intent.putExtra("code", 170);
					Logger.debug(getClass(), "PosEmvErrCode.EXCEPTION_ERR");
					break;
				default:
					mApp.cardType = 257;
					intent.putExtra("state", "card_search");
					intent.putExtra("code", 170);
					Logger.debug(getClass(), "PosEmvErrCode.EXCEPTION_ERR");
					break;
				}
				listener.onFailed(intent);
			}

		});
	}

	/**
	 * Replaces the EventDispatcher listener without starting anything. startEmvProcess and
	 * startTransfer also set it.
	 */
	@JavascriptInterface
	public void refreshListener(@NonNull EventListener l) {
		EventDispatcher.getInstance().setListener(l);
	}

	/**
	 * Formats the amount as a decimal string; for example, 1500 becomes "1500". The continue
	 * message is sent only when NeedGoTo was set by a zero or empty starting amount.
	 */
	@JavascriptInterface
	public void setAmount(int amount) throws Exception {
		String AmtInfo = String.format("%d", amount);
		Logger.info(getClass(), "设置进入的金额为 " + AmtInfo);
		Logger.info(getClass(), "Set the amount to enter " + AmtInfo);
		mApp.deviceHelper.setAmount(AmtInfo);
		if (NeedGoTo == true) {
			pboc.getHandler().sendEmptyMessage(21);
		}
	}

	/**
	 * Same as the int overload, for long amounts.
	 */
	@JavascriptInterface
	public void setAmount(long amount) throws Exception {
		String AmtInfo = String.format("%d", amount);
		Logger.info(getClass(), "设置进入的金额为 " + AmtInfo);
		Logger.info(getClass(), "Set the amount to enter " + AmtInfo);
		mApp.deviceHelper.setAmount(AmtInfo);
		if (NeedGoTo == true) {
			pboc.getHandler().sendEmptyMessage(21);
		}
	}

	@JavascriptInterface
	public int getLastErrorCode() {
		return lastErrCode;
	}

	@JavascriptInterface
	public void setLastErrCode(int errCode) {
		lastErrCode = errCode;
	}

	/**
	 * Only allowed after a contact chip detection (259), with non-null data and the setEmvTlv
	 * capability. Otherwise it throws before logging. maxLen is both the hex-dump length and the
	 * length handed to the EMV core.
	 */
	public void setEmvTlvData(int tag, byte[] value, int maxLen) throws Exception {
		if (mApp.cardType != 259 || value == null || !CapabilityConfig.getInstance().isSupportSetEmvTlv()) {
			throw new Exception("Card type error or not support this function");
		}
		Logger.info(getClass(), "setEmvTlvData tag:" + tag);
		Logger.info(getClass(), "setEmvTlvData len:" + maxLen);
		Logger.info(getClass(), "setEmvTlvData data:" + HexUtil.bytesToHexString(value, 0, maxLen));
		PosEmvCoreManager.getDefault().EmvSetTlvData(tag, value, maxLen);
	}

	/**
	 * Same card-type and capability preconditions as setEmvTlvData, then turns forced CDA on in
	 * the EMV core.
	 */
	public void setEmvForceCDA() throws Exception {

		if (mApp.cardType != 259 || !CapabilityConfig.getInstance().isSupportSetEmvTlv()) {
			throw new Exception("Card type error or not support this function");
		}
		Logger.info(getClass(), "EmvSetForceCDA");
		PosEmvCoreManager.getDefault().EmvSetForceCDA(true);
	}

	/**
	 * 获取TLV数据
	 */
	@JavascriptInterface
	public byte[] getEmvTlvData(int tag) throws Exception {

		// Returns null when the tag has no value. The caller must handle null, as getF55Filed
		// does.
		byte[] strTag = HexUtil.tagToBytes(tag);
		byte[] DataOut = null;
		HexDumpLogger.dump(strTag, 0, 4, new StringBuilder("tag:"), this.getClass());
		LogHelper.logAppended(new StringBuilder("mApp.CardType:"), mApp.cardType, this.getClass());
		// Contact chip cards always read from the platform EMV core. Other card types read from
		// KernelManager when oversea cards are supported, and fall back to the platform core
		// otherwise.
		if (mApp.cardType == 259) {
			DataOut = PosEmvCoreManager.getDefault().EmvGetTlvData(tag);
		} else if (CapabilityConfig.getInstance().isSupportOverseaCards()) {
			DataOut = KernelManager.getInstance().getTlvBytes(tag);
		} else {
			DataOut = PosEmvCoreManager.getDefault().EmvGetTlvData(tag);
		}
		if (DataOut == null) {
			Logger.info(getClass(), "getEmvTlvData null");
		} else {
			HexDumpLogger.dump(DataOut, 0, DataOut.length, new StringBuilder("getEmvTlvData :"), this.getClass());
		}
		return DataOut;
	}

	/**
	 * Builds field 55 by appending each tag's TLV to one buffer. A null or empty tags array
	 * returns null, and tags with no value are skipped.
	 */
	public String getF55Filed(int[] tags) throws Exception {

		int ret = 0;
		int i;
		// Fixed 512-byte working buffer; ret tracks the number of bytes written so far.
		int fieldLen = 512;
		byte[] Field55 = new byte[fieldLen];
		byte[] realField55 = null;
		if (tags == null || tags.length == 0) {
			return null;
		}
		for (i = 0; i < tags.length; i++) {
			byte[] DataOut = getEmvTlvData(tags[i]);
			Logger.info(getClass(), "tag:" + Integer.toHexString(tags[i]));
			if (DataOut != null) {
				HexDumpLogger.dump(DataOut, 0, DataOut.length, new StringBuilder("DataOut:"), this.getClass());
				// appendTlv writes at offset ret and returns the new end. For example, a 2-byte
				// tag with 8 value bytes moves ret from 0 to 11 if the length fits in one byte.
				// The (short) cast keeps the low 16 bits of each tag.
				ret = TlvUtil.appendTlv((short) tags[i], DataOut, 0, Field55, ret, DataOut.length);
			}
		}
		// If no tag produced data, ret stays 0 and the method returns null instead of an empty
		// string. Otherwise only the first ret bytes are hex-encoded.
		if (ret > 0) {
			realField55 = new byte[ret];
			System.arraycopy(Field55, 0, realField55, 0, ret);
			HexLogger.log(realField55, ret, new StringBuilder("Field55: "), this.getClass());
			return HexUtil.bytesToHexString(realField55, 0, ret);
		} else {
			return null;
		}
	}

	/**
	 * 获取内核版本
	 */
	public String getKernelVersion(int type) {
		// Type 1 always returns the fixed string "4.3A". Other types ask BwKernel only when
		// oversea cards are supported and return null otherwise.
		Logger.debug(getClass(), "type:" + type);
		if (type == 1) {
			return "4.3A";
		} else {
			return CapabilityConfig.getInstance().isSupportOverseaCards() ? BwKernel.getVersion(type) : null;
		}
	}

	@JavascriptInterface
	public List<AppInfo> getPaymentApplication() {
		return PbocFlow.getInstance().getPaymentApplications();
	}

	/**
	 * The index is 1-based from the caller and stored 0-based; for example, index 1 selects entry
	 * 0 of getPaymentApplication's list. Message 2 is then posted to the PbocFlow handler. Only
	 * magstripe (258) is refused, so every other card type value passes.
	 */
	@JavascriptInterface
	public void selectApplication(int index) throws Exception {
		if (mApp.cardType != 258) {
			LogUtil.log("selectApplication ", index, getClass());
			pboc.setSelectedAppIndex(index - 1);
			pboc.getHandler().sendEmptyMessage(2);
		} else {
			throw new Exception("The magnetic stripe card process does not need to take the selectApplication interface directly，please go online");
		}
	}

	public void EmvSetRuPaySupportCreateService(boolean value) {
		PosEmvCoreManager.getDefault().EmvSetRuPaySupportCreateService(value);
	}

	/**
	 * Collects keys and service data from the bundle and encodes them as nested BER-TLV: 9F06
	 * (optional auth key) and 9F08 (service params) inside DF77. The result goes to the platform
	 * EMV core. Throws first if the capability is off.
	 */
	public void loadContactCreateService(Bundle bundle) throws Exception {
		Logger.info(getClass(), "loadContactCreateService");

		if (!CapabilityConfig.getInstance().isSupportContactCreateService()) {
			throw new Exception("Not Support this function");
		}

		RuPayServicesParam oServiceParam = new RuPayServicesParam();

		String authKey = "";
		String prestagingKey = "";
		String serviceData = "";
		String serviceId = "";
		String serviceQualifier = "";
		// Ten slots. A slot stays null unless the TLV branch or the index-array branch fills it.
		RuPayPrMacqParam[] prmaCqParam = new RuPayPrMacqParam[10];

		if (bundle.containsKey("RUPAY_PRMISSKEY")) {
			authKey = bundle.getString("RUPAY_PRMISSKEY");
		}

		// The hex string is parsed as BER-TLV, and each slot i is filled from tag bytes 0x5F,i for
		// i 1 to 10. A slot gets an empty RuPayPrMacqParam even when its tag is missing.
		if (bundle.containsKey("RUPAY_SERVICE_PRMACQ")) {
			prestagingKey = bundle.getString("RUPAY_SERVICE_PRMACQ");
			if (prestagingKey != null) {
				com.payneteasy.tlv.BerTlvParser tlvParser = new com.payneteasy.tlv.BerTlvParser();

				byte[] prestaging = HexUtil.hexStringToBytes(prestagingKey, prestagingKey.length());

				com.payneteasy.tlv.BerTlvs tlvTree = tlvParser.parse(prestaging, 0, prestaging.length);

				for (int i = 1; i <= 10; i++) {
					com.payneteasy.tlv.BerTlv tlvElement = tlvTree.find(new com.payneteasy.tlv.BerTag(new byte[] { (byte) 0x5F, (byte) i }));

					prmaCqParam[i - 1] = new RuPayPrMacqParam(0);
					// copy to struct
					if (tlvElement != null) {
						prmaCqParam[i - 1].parse(tlvElement.getHexValue());
					}
				}
			}
		}

		// This runs after the plain RUPAY_PRMISSKEY read, so a key found in secure storage
		// replaces the bundle string. When the lookup returns null, the string value stays.
		if (bundle.containsKey("RUPAY_PRMISSKEY_INDEX")) {
			byte[] key = GetKeyBytes(bundle.getInt("RUPAY_PRMISSKEY_INDEX"));
			if (key != null) {
				authKey = HexUtil.bytesToHexString(key, 0, key.length);
			}
		}

		// Overwrites slots by position. More than ten indexes would index past the ten-slot array
		// and throw ArrayIndexOutOfBoundsException.
		if (bundle.containsKey("RUPAY_SERVICE_PRMACQ_INDEX_ARRAY")) {
			int[] indexArray = bundle.getIntArray("RUPAY_SERVICE_PRMACQ_INDEX_ARRAY");
			for (int i = 0; i < indexArray.length; i++) {
				byte[] key = GetKeyBytes(indexArray[i]);
				if (key != null) {
					RuPayPrMacqParam prmparam = new RuPayPrMacqParam(0);
					// The stored index is 1-based; for example, array position 0 becomes macqIndex
					// 1. The check value is computed from the key bytes.
					prmparam.macqIndex = (byte) (i + 1);
					prmparam.macqKey = key;
					prmparam.macqKcv = KernelProcessor.computeKeyCheck(key);
					prmaCqParam[i] = prmparam;
				}
			}
		}

		if (bundle.containsKey("RUPAY_SERVICE_DATA")) {
			serviceData = bundle.getString("RUPAY_SERVICE_DATA");
		}

		if (bundle.containsKey("RUPAY_SERVICE_ID")) {
			serviceId = bundle.getString("RUPAY_SERVICE_ID");
		}

		if (bundle.containsKey("RUPAY_SERVICE_QUALIFIER")) {
			serviceQualifier = bundle.getString("RUPAY_SERVICE_QUALIFIER");
		}

		oServiceParam.active = true;
		oServiceParam.serviceId = serviceId;
		oServiceParam.services = prmaCqParam;

		// Empty service data or qualifier leaves the matching field unset rather than an empty
		// array.
		if (!StringUtil.isEmpty(serviceData)) {
			oServiceParam.serviceData = HexUtil.toBytes(serviceData);
		}

		if (!StringUtil.isEmpty(serviceQualifier)) {
			oServiceParam.serviceQualifier = HexUtil.toBytes(serviceQualifier);
		}

		byte[] servicesParamTlv = oServiceParam.toTlv();
		byte[] tlvServicesParam = null;

		com.payneteasy.tlv.BerTlvBuilder tlvBuilder = new com.payneteasy.tlv.BerTlvBuilder((com.payneteasy.tlv.BerTag) null);

		// The auth-key TLV is added only when some key was found. The services TLV is always
		// added.
		if (!StringUtil.isEmpty(authKey)) {
			tlvBuilder.addBerTlv(new com.payneteasy.tlv.BerTlv(new com.payneteasy.tlv.BerTag(com.payneteasy.tlv.HexUtil.parseHex("9F06")),
					HexUtil.toBytes(authKey)));
		}

		tlvBuilder.addBerTlv(new com.payneteasy.tlv.BerTlv(new com.payneteasy.tlv.BerTag(com.payneteasy.tlv.HexUtil.parseHex("9F08")), servicesParamTlv));

		tlvServicesParam = tlvBuilder.buildArray();

		com.payneteasy.tlv.BerTlvBuilder tlvBuilder2 = new com.payneteasy.tlv.BerTlvBuilder((com.payneteasy.tlv.BerTag) null);

		tlvBuilder2.addBerTlv(new com.payneteasy.tlv.BerTlv(new com.payneteasy.tlv.BerTag(com.payneteasy.tlv.HexUtil.parseHex("DF77")), tlvServicesParam));

		tlvServicesParam = tlvBuilder2.buildArray();

		// The outer DF77 wrapper is passed together with its total byte length.
		PosEmvCoreManager.getDefault().EmvSetRuPayServicesParam(tlvServicesParam, tlvServicesParam.length);
	}

	/**
	 * Contact chip cards and the non-oversea fallback read the balance from the EMV core.
	 * Otherwise the 0x9F79 value string from KernelManager goes through Integer.parseInt, which
	 * throws NumberFormatException on a null or non-numeric string.
	 */
	@JavascriptInterface
	public int readEcBalance() throws Exception {
		int value = 0;
		if (mApp.cardType == 259) {
			value = PosEmvCoreManager.getDefault().EmvReadEcBalance();
		} else if (CapabilityConfig.getInstance().isSupportOverseaCards()) {
			value = Integer.parseInt(KernelManager.getInstance().decodeHex(0x9F79));
		} else {
			value = PosEmvCoreManager.getDefault().EmvReadEcBalance();
		}
		Logger.info(getClass(), "读取电子现金余额:" + value);
		LogUtil.log("Reading electronic cash balance:", value, getClass());
		return value;
	}

	@JavascriptInterface
	public void startEmvProcess(int type, @NonNull Intent intent, @NonNull EventListener l) throws Exception {
		// Only contact chip (259) or contactless (260) detections may start this flow.
		validateInclude(mApp.cardType, "cardType", new int[] { 259, 260 });
		Logger.flush();
		TransactionIntent transactionIntent = new TransactionIntent(intent, 0);
		Logger.info(getClass(), ">>PBOC开始金额为 " + transactionIntent.getAmount());
		Logger.info(getClass(), ">>The PBOC started the amount is " + transactionIntent.getAmount());
		Logger.info(getClass(), ">>startEmvProcess pbocType:" + type);
		// The PosConfig flags and deviceHelper fields set here are shared singleton state, which
		// the flow started by beginEmvProcess reads later.
		PosConfig.getInstance().supportQ = transactionIntent.isSupportQ();
		PosConfig.getInstance().emvLoadSpec = transactionIntent.isEmvLoadSpec();
		PosConfig.getInstance().emvLoadUnspec = transactionIntent.isEmvLoadUnspec();
		Logger.info(getClass(), ">>是否支持QPBOC为 " + PosConfig.getInstance().supportQ);
		Logger.info(getClass(), ">>Whether or not the QPBOC is supported " + PosConfig.getInstance().supportQ);
		Logger.info(getClass(), ">>是否为指定账户圈存交易 " + PosConfig.getInstance().emvLoadSpec);
		Logger.info(getClass(), ">>Whether to trade for the specified account ring " + PosConfig.getInstance().emvLoadSpec);
		Logger.info(getClass(), ">>是否为非指定账户圈存交易 " + PosConfig.getInstance().emvLoadUnspec);
		Logger.info(getClass(), ">>Whether to store transactions for non-specified accounts " + PosConfig.getInstance().emvLoadUnspec);
		// Registers the listener before any transaction state is set, so events raised once the
		// flow starts reach it.
		EventDispatcher.getInstance().setListener(l);
		mApp.deviceHelper.setTransType(type);
		mApp.deviceHelper.setAmount(String.valueOf(transactionIntent.getAmount()));
		mApp.deviceHelper.setOtherAmount(String.valueOf(transactionIntent.getOtherAmount()));
		mApp.deviceHelper.setIntent(transactionIntent);
		mApp.deviceHelper.setSupportEc(transactionIntent.isSupportEc());
		mApp.deviceHelper.setForceOnline(transactionIntent.isPbocForceOnline());
		mApp.deviceHelper.setSupportPbocFirst(transactionIntent.isPbocForceOnline());
		mApp.deviceHelper.setSupportZeroAmount(transactionIntent.isSupportZeroAmount());
		mApp.deviceHelper.setContactlessStartType(transactionIntent.getContactlessStartType());
		Logger.info(getClass(), ">>是否支持EC交易 " + transactionIntent.isSupportEc());
		Logger.info(getClass(), ">>Whether to support EC transaction " + transactionIntent.isSupportEc());
		Logger.info(getClass(), "PBOC开始金额为 " + mApp.deviceHelper.getAmount());
		Logger.info(getClass(), "PBOC开始其他金额为 " + mApp.deviceHelper.getOtherAmount());
		Logger.info(getClass(), "The PBOC started the amount " + mApp.deviceHelper.getAmount());
		// The amount string comes from String.valueOf of a number. For example, "0" sets NeedGoTo
		// to true, so a later setAmount sends message 21, while "1500" sets it to false.
		if (mApp.deviceHelper.getAmount() != null && !mApp.deviceHelper.getAmount().isEmpty() && Long.parseLong(mApp.deviceHelper.getAmount()) > 0) {
			NeedGoTo = false;
		} else {
			NeedGoTo = true;
		}
		// Starts the reader's EMV process for the card type already detected; this must be the
		// last step.
		transferState.beginEmvProcess(mApp.cardType);
	}

	@JavascriptInterface
	@SuppressLint("NewApi")
	public void startTransfer(int type, @NonNull Intent intent, @NonNull EventListener l) throws Exception {
		validateNull(intent, "intent");
		validateNull(l, "listener");
		// TLV storage is initialised here and released by stopTransfer, and the online-abort mark
		// is set on both start and stop.
		TlvUtil.init();
		Logger.flush();
		KernelProcessor.markOnlineAbort();
		TransactionIntent transactionIntent = new TransactionIntent(intent, 0);

		Logger.info(getClass(), ">>PBOC开始金额为 " + transactionIntent.getAmount());
		Logger.info(getClass(), ">>The PBOC started the amount is " + transactionIntent.getAmount());
		Logger.info(getClass(), ">>pbocType:" + type);
		// Unlike startEmvProcess, this also takes the card search timeout from the intent.
		PosConfig.getInstance().timeoutSeconds = transactionIntent.getTimeout();
		PosConfig.getInstance().supportQ = transactionIntent.isSupportQ();
		PosConfig.getInstance().emvLoadSpec = transactionIntent.isEmvLoadSpec();
		PosConfig.getInstance().emvLoadUnspec = transactionIntent.isEmvLoadUnspec();
		Logger.info(getClass(), ">>寻卡超时时间为 " + PosConfig.getInstance().timeoutSeconds);
		Logger.info(getClass(), ">>The finder time timeout is " + PosConfig.getInstance().timeoutSeconds);
		Logger.info(getClass(), ">>是否支持QPBOC为 " + PosConfig.getInstance().supportQ);
		Logger.info(getClass(), ">>Whether or not the QPBOC is supported " + PosConfig.getInstance().supportQ);
		Logger.info(getClass(), ">>是否为指定账户圈存交易 " + PosConfig.getInstance().emvLoadSpec);
		Logger.info(getClass(), ">>Whether to trade for the specified account ring " + PosConfig.getInstance().emvLoadSpec);
		Logger.info(getClass(), ">>是否为非指定账户圈存交易 " + PosConfig.getInstance().emvLoadUnspec);
		Logger.info(getClass(), ">>Whether to store transactions for non-specified accounts " + PosConfig.getInstance().emvLoadUnspec);
		EventDispatcher.getInstance().setListener(l);
		mApp.deviceHelper.setTransType(type);
		mApp.deviceHelper.setAmount(String.valueOf(transactionIntent.getAmount()));
		mApp.deviceHelper.setOtherAmount(String.valueOf(transactionIntent.getOtherAmount()));
		mApp.deviceHelper.setIntent(transactionIntent);
		mApp.deviceHelper.setSupportEc(transactionIntent.isSupportEc());
		mApp.deviceHelper.setForceOnline(transactionIntent.isPbocForceOnline());
		mApp.deviceHelper.setSupportPbocFirst(transactionIntent.isPbocForceOnline());
		mApp.deviceHelper.setSupportZeroAmount(transactionIntent.isSupportZeroAmount());
		mApp.deviceHelper.setContactlessStartType(transactionIntent.getContactlessStartType());
		Logger.info(getClass(), ">>setbForceOnline " + transactionIntent.isPbocForceOnline());
		// Force-online is stored in EmvConfig and then applied through updateForceOnline, in that
		// order.
		EmvConfig.getInstance().setForceOnline(transactionIntent.isPbocForceOnline());
		EmvConfig.getInstance().updateForceOnline();

		Logger.info(getClass(), ">>是否支持EC交易 " + transactionIntent.isSupportEc());
		Logger.info(getClass(), ">>Whether to support EC transaction " + transactionIntent.isSupportEc());
		Logger.info(getClass(), "PBOC开始金额为 " + mApp.deviceHelper.getAmount());
		Logger.info(getClass(), "PBOC开始其他金额为 " + mApp.deviceHelper.getOtherAmount());
		Logger.info(getClass(), "The PBOC started the amount " + mApp.deviceHelper.getAmount());
		if (mApp.deviceHelper.getAmount() != null && !mApp.deviceHelper.getAmount().isEmpty() && Long.parseLong(mApp.deviceHelper.getAmount()) > 0) {
			NeedGoTo = false;
		} else {
			NeedGoTo = true;
		}
		// The active flag is cleared and the card manager closed before TransferControl and the
		// reader start again.
		PiccReader.transferActive = false;
		PosCardManager.getDefault().close();
		TransferControl.start();
		transferState.beginTransfer();
	}

	/**
	 * Shutdown order: close the card manager, set the static stop request, end the reader
	 * transfer, release TLV storage, mark the online abort, then stop TransferControl.
	 */
	@JavascriptInterface
	public void stopTransfer() throws Exception {
		Logger.info(getClass(), "stopTransfer");
		PosCardManager.getDefault().close();
		PiccReader.stopRequested = true;
		transferState.endTransfer();
		TlvUtil.release();
		KernelProcessor.markOnlineAbort();
		TransferControl.stop();
	}

	/**
	 * 设置联机应答返回 地址
	 */
	@JavascriptInterface
	public void inputOnlineProcessResult(@NonNull Intent intent) throws Exception {
		// The intent is stored on PbocFlow before message 24 is posted, so the handler finds the
		// online result when it runs. Only chip or contactless card types are accepted.
		Logger.info(getClass(), "inputOnlineProcessResult");
		if (mApp.cardType == 259 || mApp.cardType == 260) {
			pboc.setIntent(intent);
			pboc.getHandler().sendEmptyMessage(24);
		} else {
			throw new Exception("The non-chip card cannot go to the inputOnlineProcessResult interface");
		}
	}

	/**
	 * 设置非接联机应答返回 地址
	 */
	@JavascriptInterface
	public void inputContactlessOnlineProcessResult(@NonNull Intent intent) throws Exception {
		// Contactless cards only; the intent goes straight to KernelProcessor rather than through
		// the PbocFlow handler.
		Logger.info(getClass(), "inputContactlessOnlineProcessResult");
		if (mApp.cardType == 260) {
			KernelProcessor.offerOnlineData(intent);
		} else {
			throw new Exception("The no contactless card cannot go to the inputContactlessOnlineProcessResult interface");
		}
	}

	@JavascriptInterface
	public void cancelPinpad() throws Exception {
		// Always throws.
		throw new Exception("This interface is not supported,please use the pinpad module method");
	}

	@JavascriptInterface
	public void comfirmPinpad(byte[] pinBlock) throws Exception {
		Logger.info(getClass(), "进入comfirmPinpad");
		Logger.info(getClass(), "Enter the comfirmPinpad");
		if (mApp.cardType == 259 || mApp.cardType == 260) {
			// Posts message 11 to the PbocFlow handler after a 100 ms delay. The pinBlock argument
			// is not read here.
			pboc.getHandler().sendEmptyMessageDelayed(11, 100);
		} else {
			throw new Exception("Non-chip card can not go to comfirmPinpad interface");
		}
	}

	@JavascriptInterface
	public void comfirmSinature() throws Exception {
		Logger.info(getClass(), "Enter the comfirmSinature");
		// Posts the same delayed message 11 as comfirmPinpad, with the same card-type check.
		if (mApp.cardType == 259 || mApp.cardType == 260) {
			pboc.getHandler().sendEmptyMessageDelayed(11, 100);
		} else {
			throw new Exception("Non-chip card can not go to comfirmPinpad interface");
		}
	}

	@JavascriptInterface
	public int compressJpg(@NonNull String srcPath, @NonNull String dstPath) {
		return PosEmvCoreManager.getDefault().EmvCompressToJbg(srcPath, dstPath);
	}

	@JavascriptInterface
	public void confirmCerInfo() throws Exception {
		if (mApp.cardType == 259 || mApp.cardType == 260) {
			// The certificate result is set to 0 in the EMV core before message 11 is posted, so
			// the handler runs after it is recorded.
			PbocFlow.emvCore.EmvSetCertVerifyResult(0);
			pboc.getHandler().sendEmptyMessage(11);
		} else {
			throw new Exception("Non-chip card cannot walk the confirmCerInfo interface");
		}
	}

	@JavascriptInterface
	public void confirmCardInfo() throws Exception {
		Logger.info(getClass(), "confirmCardInfo");
		if (mApp.cardType == 259 || mApp.cardType == 260) {
			// Posts message 5 to the PbocFlow handler for chip or contactless card types; any
			// other type throws.
			pboc.getHandler().sendEmptyMessage(5);
		} else {
			throw new Exception("The non-chip card cannot walk the confirmCardInfo interface");
		}
	}

	@JavascriptInterface
	public byte[] getScriptResult() throws Exception {
		return PosEmvCoreManager.getDefault().EmvGetScriptResult();
	}

	@JavascriptInterface
	public void setMasterTMRD(@NonNull String str) {
		// The hex string's length is passed with it to the decoder, and the resulting bytes become
		// EmvConfig's terminal risk data.
		if (str != null) {
			EmvConfig.getInstance().setTerminalRisk(HexUtil.hexStringToBytes(str, str.length()));
		}
	}

	@JavascriptInterface
	public void setGM_Support(boolean bEnable) {
		PosEmvCoreManager.getDefault().EmvSetGmSupport(bEnable);
	}

	@JavascriptInterface
	public PosEmvParam getPosTermPara() throws Exception {
		return PosEmvCoreManager.getDefault().EmvGetTermPara();
	}

	/**
	 * Writes the parameters to the contact EMV core. When oversea cards are supported it also
	 * applies them to EmvConfig.
	 */
	@JavascriptInterface
	public void setPosTermPara(@NonNull PosEmvParam para) throws Exception {
		Logger.info(getClass(), "setPosTermPara = " + para.toString());
		PosEmvCoreManager.getDefault().EmvSetTermPara(para);
		if (CapabilityConfig.getInstance().isSupportOverseaCards()) {
			EmvConfig.getInstance().applyTermParam(para);
		}
	}

	@JavascriptInterface
	public void setOnlyContactPosTermPara(@NonNull PosEmvParam para) throws Exception {
		Logger.info(getClass(), "setOnlyContactPosTermPara = " + para.toString());
		PosEmvCoreManager.getDefault().EmvSetTermPara(para);
	}

	/**
	 * Touches only EmvConfig. Without oversea support this method changes nothing.
	 */
	@JavascriptInterface
	public void setOnlyContactlessPosTermPara(@NonNull PosEmvParam para) throws Exception {
		Logger.info(getClass(), "setOnlyContactlessPosTermPara = " + para.toString());
		if (CapabilityConfig.getInstance().isSupportOverseaCards()) {
			EmvConfig.getInstance().applyTermParam(para);
		}
	}

	@JavascriptInterface
	public void setTerminalId(@NonNull String TerminalId) throws Exception {
		mApp.keyManager.setTermId(TerminalId);
	}

	/**
	 * Sets the static PbocFlow.cardType, which is a separate field from the mApp.cardType that
	 * this class checks.
	 */
	@JavascriptInterface
	public void setCardtype(int cardtype) {
		PbocFlow.cardType = cardtype;
	}

	@JavascriptInterface
	public void setMerchantId(@NonNull String MerchantId) throws Exception {
		mApp.keyManager.setMerchantId(MerchantId);
	}

	@JavascriptInterface
	public void setMerchantName(@NonNull String MerchantName) throws Exception {
		mApp.keyManager.setMerchantName(MerchantName);
	}

	/**
	 * Each of these three setters stores its flag through the CapabilityConfig setter it calls.
	 */
	public void setSupportContactlessCashBackType(boolean type) {
		CapabilityConfig.getInstance().setEmvAppSupport(type);
	}

	public void setSupportContactlessSelectAid(boolean support) {
		CapabilityConfig.getInstance().setPinVerifyFlag(support);
	}

	public void EmvSetContactlessRefundNotForceAAC(boolean support) {
		CapabilityConfig.getInstance().setContactlessSupport(support);
	}

	/**
	 * Example: SUPPORT_EXTRA_CALLBACK_ONLY_CONTACTLESS (0x04) sets PinPadOffline false and
	 * PinBypassed true. startContactless* then pass their capability check, while startGPO and the
	 * other contact step methods throw.
	 */
	public void setEmvCallBackLevel(int type) {
		switch (type) {
		case NO_SUPPORT_EXTRA_CALLBACK:
			CapabilityConfig.getInstance().setPinPadOffline(false);
			CapabilityConfig.getInstance().setPinBypassed(false);
			break;
		case SUPPORT_EXTRA_CALLBACK_CONTACT_CONTACTLESS:
			CapabilityConfig.getInstance().setPinPadOffline(true);
			CapabilityConfig.getInstance().setPinBypassed(true);

			break;
		case SUPPORT_EXTRA_CALLBACK_ONLY_CONTACTLESS:
			CapabilityConfig.getInstance().setPinPadOffline(false);
			CapabilityConfig.getInstance().setPinBypassed(true);
			break;
		case SUPPORT_EXTRA_CALLBACK_ONLY_CONTACT:
			CapabilityConfig.getInstance().setPinPadOffline(true);
			CapabilityConfig.getInstance().setPinBypassed(false);
			break;
		// Unknown levels, such as 0x02, enable both flags, as
		// SUPPORT_EXTRA_CALLBACK_CONTACT_CONTACTLESS does.
		default:
			CapabilityConfig.getInstance().setPinPadOffline(true);
			CapabilityConfig.getInstance().setPinBypassed(true);
			break;
		}
	}

	@JavascriptInterface
	public boolean updateContactAID(int AIDLen, @NonNull String AIDData, byte[] PerformTerminalRisk, byte[] DefaultAuth) throws Exception {
		return writeContactAid(AIDLen, AIDData, PerformTerminalRisk, DefaultAuth);
	}

	@JavascriptInterface
	public boolean updateContactlessAID(int AIDLen, @NonNull String AIDData, byte[] PerformTerminalRisk) throws Exception {
		return writeContactlessAid(AIDLen, AIDData, PerformTerminalRisk);
	}

	/**
	 * Maps the manager's status to a boolean; only 0 counts as success.
	 */
	@JavascriptInterface
	public boolean updateAID(@NonNull PosEmvAppList AID) throws Exception {
		if (EmvParamManager.getInstance().addAid(AID) == 0)
			return true;
		else
			return false;
	}

	public void DelContactAid() throws Exception {
		PosEmvCoreManager.getDefault().EmvDelAllTermSptApp();
	}

	/**
	 * Does nothing unless oversea cards are supported.
	 */
	public void DelContactlessAid() throws Exception {
		if (CapabilityConfig.getInstance().isSupportOverseaCards()) {
			Logger.info(getClass(), "DelAid>>>");
			EmvParamStore.getInstance().getRecordCount();
		}
	}

	@JavascriptInterface
	public boolean updateAID(int AIDLen, @NonNull String AIDData) throws Exception {
		return writeAid(AIDLen, AIDData, null, null);
	}

	@JavascriptInterface
	public boolean updateAID(int AIDLen, @NonNull String AIDData, byte[] PerformTerminalRisk) throws Exception {
		return writeAid(AIDLen, AIDData, PerformTerminalRisk, null);
	}

	public boolean updateAID(int AIDLen, @NonNull String AIDData, byte[] PerformTerminalRisk, byte[] DefaultAuth) throws Exception {
		return writeAid(AIDLen, AIDData, PerformTerminalRisk, DefaultAuth, null);
	}

	public boolean updateAIDWithCapability(int AIDLen, @NonNull String AIDData, byte[] PerformTerminalRisk, byte[] DefaultAuth) throws Exception {
		return writeAid(AIDLen, AIDData, PerformTerminalRisk, PerformTerminalRisk, DefaultAuth);
	}

	public boolean updateAIDWithCapability(int AIDLen, @NonNull String AIDData, byte[] PerformTerminalRisk, byte[] DefaultAuth, byte[] ContactLessData)
			throws Exception {
		return writeAid(AIDLen, AIDData, PerformTerminalRisk, DefaultAuth, ContactLessData);
	}

	@JavascriptInterface
	public boolean updateContactAID(int AIDLen, @NonNull String AIDData) throws Exception {
		return writeContactAid(AIDLen, AIDData, null, null);
	}

	@JavascriptInterface
	public boolean updateContactlessAID(int AIDLen, @NonNull String AIDData) throws Exception {
		return writeContactlessAid(AIDLen, AIDData, null);
	}

	/**
	 * Same 0-means-success mapping as updateAID, using addCapk.
	 */
	@JavascriptInterface
	public boolean updateRID(@NonNull PosEmvCapk CapK) throws Exception {
		if (EmvParamManager.getInstance().addCapk(CapK) == 0)
			return true;
		else
			return false;
	}

	@JavascriptInterface
	public boolean updateRID(int CapkLen, @NonNull String CapkData) throws Exception {
		return writeCapk(CapkLen, CapkData);
	}

	@JavascriptInterface
	public PosTermInfo getPosTermInfo() throws Exception {
		return PosEmvCoreManager.getDefault().EmvGetTermInfo();
	}

	@JavascriptInterface
	public void setPosTermInfo(@NonNull PosTermInfo para) throws Exception {
		PosEmvCoreManager.getDefault().EmvSetTermInfo(para);
	}

	/**
	 * Writes the flag straight into CapabilityConfig.emvTypeFlag.
	 */
	public void setIfSupportSetContactlessAmtNULL(boolean type) {
		CapabilityConfig.getInstance().emvTypeFlag = type;
	}

	@JavascriptInterface
	public void setEmvParamSetBySdk(boolean isWriteTermData) {
		CapabilityConfig.getInstance().emvParamSetBySdk = isWriteTermData;
	}

	public void setEmvIFD(String emvIfd) throws Exception {
		// Only an exactly eight-character string is accepted. A null argument throws
		// NullPointerException from length().
		if (emvIfd.length() != 8) {
			throw new Exception("the param length is error, the length must be 8");
		}
		PosConfig.getInstance().setEmvIfd(emvIfd);
		TerminalInfo terminalInfo = EmvParamStore.getInstance().getProtocol();
		// The same string is stored in PosConfig and, as bytes in the platform default charset, in
		// the protocol's IFD serial number, which is written back to EmvParamStore.
		terminalInfo.ifdSerialNumber = emvIfd.getBytes();
		EmvParamStore.getInstance().setProtocol(terminalInfo);
	}

	public void setRupayContactlessSecondTapTimeout(int second) {
		// Zero or negative values fall back to 60; for example, 0 sends "60" and 30 sends "30".
		if (second <= 0) {
			second = 60;
		}
		KernelProcessor.offerTimeout(Integer.toString(second));
	}

	/**
	 * Decodes the ASCII hex AID string into realLen bytes, logs them, and hands them to loadAid.
	 * Returns true only when loadAid returns 0.
	 */
	private boolean writeAid(int AIDLen, @NonNull String AIDData, byte[] PerformTerminalRisk, byte[] DefaultAuth, byte[] ContactLessData) {
		Logger.info(getClass(), "writeAid() >> ");
		EmvParamManager manager = EmvParamManager.getInstance();
		// The buffer size comes from LengthCalculator.lengthModulo over the string, and decodeTo
		// writes into it from offset 0.
		int realLen = LengthCalculator.lengthModulo(AIDData, 2, AIDData.length() / 2);
		byte[] buf = new byte[realLen];
		AsciiHexCodec.decodeTo(AIDData.getBytes(), 0, AIDData.length(), buf, 0, false);
		Logger.info(getClass(), "AID[0]" + AsciiHexCodec.encode(buf, realLen));
		int r = manager.loadAid(buf, realLen, PerformTerminalRisk, DefaultAuth, ContactLessData);
		if (r == 0)
			return true;
		else
			return false;
	}

	private boolean writeAid(int AIDLen, @NonNull String AIDData, byte[] PerformTerminalRisk, byte[] DefaultAuth) {
		Logger.info(getClass(), "writeAid() >> ");
		EmvParamManager manager = EmvParamManager.getInstance();
		int realLen = LengthCalculator.lengthModulo(AIDData, 2, AIDData.length() / 2);
		byte[] buf = new byte[realLen];
		AsciiHexCodec.decodeTo(AIDData.getBytes(), 0, AIDData.length(), buf, 0, false);
		Logger.info(getClass(), "AID[0]" + AsciiHexCodec.encode(buf, realLen));
		int r = manager.loadAid(buf, realLen, PerformTerminalRisk, PerformTerminalRisk, DefaultAuth);
		if (r == 0)
			return true;
		else
			return false;
	}

	/**
	 * Same decode steps as writeAid, but routed to parseAidParam with the terminal risk and
	 * default auth arrays.
	 */
	private boolean writeContactAid(int AIDLen, @NonNull String AIDData, byte[] PerformTerminalRisk, byte[] DefaultAuth) {
		Logger.info(getClass(), "writeAid() >> ");
		EmvParamManager manager = EmvParamManager.getInstance();
		int realLen = LengthCalculator.lengthModulo(AIDData, 2, AIDData.length() / 2);
		byte[] buf = new byte[realLen];
		AsciiHexCodec.decodeTo(AIDData.getBytes(), 0, AIDData.length(), buf, 0, false);
		Logger.info(getClass(), "AID[0]" + AsciiHexCodec.encode(buf, realLen));
		int r = manager.parseAidParam(buf, realLen, PerformTerminalRisk, DefaultAuth);
		if (r == 0)
			return true;
		else
			return false;
	}

	/**
	 * Same decode steps, routed to parseContactlessAidParam with the contactless data array.
	 */
	private boolean writeContactlessAid(int AIDLen, @NonNull String AIDData, byte[] ContactLessData) {
		Logger.info(getClass(), "writeAid() >> ");
		EmvParamManager manager = EmvParamManager.getInstance();
		int realLen = LengthCalculator.lengthModulo(AIDData, 2, AIDData.length() / 2);
		byte[] buf = new byte[realLen];
		AsciiHexCodec.decodeTo(AIDData.getBytes(), 0, AIDData.length(), buf, 0, false);
		Logger.info(getClass(), "AID[0]" + AsciiHexCodec.encode(buf, realLen));
		int r = manager.parseContactlessAidParam(buf, realLen, ContactLessData);
		if (r == 0)
			return true;
		else
			return false;
	}

	/**
	 * Decodes the hex CAPK string the same way and loads it with loadCapk; only 0 counts as
	 * success.
	 */
	private boolean writeCapk(int CapkLen, @NonNull String CapkData) {
		Logger.info(getClass(), "writeCapk() >> ");
		EmvParamManager manager = EmvParamManager.getInstance();
		int realLen = LengthCalculator.lengthModulo(CapkData, 2, CapkData.length() / 2);
		byte[] buf = new byte[realLen];
		AsciiHexCodec.decodeTo(CapkData.getBytes(), 0, CapkData.length(), buf, 0, false);
		Logger.info(getClass(), "CAPK[0]" + AsciiHexCodec.encode(buf, realLen));
		int r = manager.loadCapk(buf, realLen);
		if (r == 0)
			return true;
		else
			return false;
	}

	/**
	 * Like writeCapk, but loads the bytes through loadSm4Capk.
	 */
	private boolean writeSmCapk(int CapkLen, @NonNull String CapkData) {
		Logger.info(getClass(), "writeCapk() >> ");
		EmvParamManager manager = EmvParamManager.getInstance();
		int realLen = LengthCalculator.lengthModulo(CapkData, 2, CapkData.length() / 2);
		byte[] buf = new byte[realLen];
		AsciiHexCodec.decodeTo(CapkData.getBytes(), 0, CapkData.length(), buf, 0, false);
		Logger.info(getClass(), "CAPK[0]" + AsciiHexCodec.encode(buf, realLen));
		int r = manager.loadSm4Capk(buf, realLen);
		if (r == 0)
			return true;
		else
			return false;
	}

	/**
	 * Contactless step calls require card type 260 and PinBypassed, which setEmvCallBackLevel
	 * enables for the contact-and-contactless level, the contactless-only level and unknown
	 * levels.
	 */
	public void startContactlessGPO(String str) throws Exception {
		Logger.info(getClass(), "startContactlessGPO");
		if (mApp.cardType != 260) {
			throw new Exception("the card type error");
		}
		if (!CapabilityConfig.getInstance().isPinBypassed()) {
			throw new Exception("not support contactless call back");
		}

		KernelProcessor.offerGpoData(str);

	}

	public void startContactlessGPO(String str, Bundle bundle) throws Exception {
		Logger.info(getClass(), "startContactlessGPO");
		if (mApp.cardType != 260) {
			throw new Exception("the card type error");
		}
		if (!CapabilityConfig.getInstance().isPinBypassed()) {
			throw new Exception("not support contactless call back");
		}

		// With a bundle, the string and bundle are handed to buildRupayPayload; without one, this
		// behaves like the single-argument overload.
		if (bundle != null) {

			KernelProcessor.buildRupayPayload(str, bundle);

		} else {
			KernelProcessor.offerGpoData(str);
		}

	}

	/**
	 * Same preconditions as startContactlessGPO; the string goes to offerAfterReadRecord.
	 */
	public void startContactlessAfterReadRecord(String str) throws Exception {
		Logger.info(getClass(), "startContactlessAfterReadRecord");
		if (mApp.cardType != 260) {
			throw new Exception("the card type error");
		}
		if (!CapabilityConfig.getInstance().isPinBypassed()) {
			throw new Exception("not support contactless call back");
		}

		KernelProcessor.offerAfterReadRecord(str);
	}

	/**
	 * Same preconditions; the string goes to offerGacData.
	 */
	public void startContactlessGAC(String str) throws Exception {
		Logger.info(getClass(), "startContactlessGAC");
		if (mApp.cardType != 260) {
			throw new Exception("the card type error");
		}
		if (!CapabilityConfig.getInstance().isPinBypassed()) {
			throw new Exception("not support contactless call back");
		}

		KernelProcessor.offerGacData(str);
	}

	/**
	 * Contact step calls require card type 259 and PinPadOffline, which setEmvCallBackLevel
	 * enables for the contact-and-contactless level, the contact-only level and unknown levels.
	 * Each posts its own message code to the PbocFlow handler; this one posts 26.
	 */
	public void startContactAfterReadRecord() throws Exception {
		Logger.info(getClass(), "startContactAfterReadRecord");
		if (mApp.cardType != 259) {
			throw new Exception("the card type error");
		}
		if (!CapabilityConfig.getInstance().isPinPadOffline()) {
			throw new Exception("not support contact call back");
		}
		pboc.getHandler().sendEmptyMessage(26);
	}

	/**
	 * Posts message 12 under the contact preconditions.
	 */
	public void startGAC1() throws Exception {
		Logger.info(getClass(), "startGAC1");
		if (mApp.cardType != 259) {
			throw new Exception("the card type error");
		}
		if (!CapabilityConfig.getInstance().isPinPadOffline()) {
			throw new Exception("not support contact call back");
		}
		pboc.getHandler().sendEmptyMessage(12);
	}

	/**
	 * Posts message 9000 under the contact preconditions.
	 */
	public void startGAC2() throws Exception {
		Logger.info(getClass(), "startGAC2");
		if (mApp.cardType != 259) {
			throw new Exception("the card type error");
		}
		if (!CapabilityConfig.getInstance().isPinPadOffline()) {
			throw new Exception("not support contact call back");
		}
		pboc.getHandler().sendEmptyMessage(9000);
	}

	/**
	 * Posts message 3 under the contact preconditions.
	 */
	public void startGPO() throws Exception {
		Logger.info(getClass(), "startGPO");
		if (mApp.cardType != 259) {
			throw new Exception("the card type error");
		}
		if (!CapabilityConfig.getInstance().isPinPadOffline()) {
			throw new Exception("not support contact call back");
		}
		pboc.getHandler().sendEmptyMessage(3);
	}

	/**
	 * Posts message 51 under the contact preconditions.
	 */
	public void startReadRecord() throws Exception {
		Logger.info(getClass(), "startReadRecord");
		if (mApp.cardType != 259) {
			throw new Exception("the card type error");
		}
		if (!CapabilityConfig.getInstance().isPinPadOffline()) {
			throw new Exception("not support contact call back");
		}
		pboc.getHandler().sendEmptyMessage(51);
	}

}
