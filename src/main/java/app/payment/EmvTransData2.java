/*
 * Stores EMV transaction results as extras on the wrapped Intent, one key constant per field, so
 * each setter writes into that Intent and each getter reads back whatever was last written under
 * its key. The base class keeps the Intent reference it is given, so two wrappers around the same
 * Intent see each other's values. The String getters return null for a key that was never set.
 */
package app.payment;

import android.content.Intent;

public class EmvTransData2 extends IntentWrapper {
	public static final String PAN = "PAN";
	public static final String MASKED_PAN = "maskedPAN";
	public static final String TRACK2 = "track2";
	public static final String IC_DATA = "icData";
	public static final String CARD_SEQ_NUM = "cardSeqNum";
	public static final String KERNEL_DATA = "kerneldata";
	public static final String CVM_CODE = "cvmcode";
	public static final String EXPIRED_DATE = "expiredDate";
	public static final String TC_DATA = "tcData";
	public static final String EC_BALANCE = "ec_balance";
	public static final String PAYMENT_DATE = "payment_date";
	public static final String PAYMENT_TIME = "payment_time";

	public EmvTransData2(Intent intent) {
		super(intent);
	}

	public void setTrack2(String track2) {
		this.intent.putExtra(TRACK2, track2);
	}

	public String getIcData() {
		return this.intent.getStringExtra(IC_DATA);
	}

	public String getCardSeqNum() {
		return this.intent.getStringExtra(CARD_SEQ_NUM);
	}

	/**
	 * Returns (byte)0xF0, which is -16, when no byte extra is stored under cvmcode; the value must
	 * be written as a byte, as setCvmCode does, for the stored value to be read back.
	 */
	public byte getCvmCode() {
		return this.intent.getByteExtra(CVM_CODE, (byte) 0xF0);
	}

	public String getPaymentDate() {
		return this.intent.getStringExtra(PAYMENT_DATE);
	}

	public String getEcBalance() {
		return this.intent.getStringExtra(EC_BALANCE);
	}

	public String getExpiredDate() {
		return this.intent.getStringExtra(EXPIRED_DATE);
	}

	/**
	 * Reads the same icData key as getIcData, so either getter sees what either IC data setter
	 * wrote.
	 */
	public String getIcDataValue() {
		return getIcData();
	}

	/**
	 * Returns null when no byte array is stored under kerneldata.
	 */
	public byte[] getKernelData() {
		return this.intent.getByteArrayExtra(KERNEL_DATA);
	}

	public String getMaskedPan() {
		return this.intent.getStringExtra(MASKED_PAN);
	}

	public String getPan() {
		return this.intent.getStringExtra(PAN);
	}

	public String getTcData() {
		return this.intent.getStringExtra(TC_DATA);
	}

	public String getPaymentTime() {
		return this.intent.getStringExtra(PAYMENT_TIME);
	}

	public String getTrack2() {
		return this.intent.getStringExtra(TRACK2);
	}

	public void setIcData(String ic_data) {
		this.intent.putExtra(IC_DATA, ic_data);

	}

	public void setCardSeqNum(String CardSeqNumber) {
		this.intent.putExtra(CARD_SEQ_NUM, CardSeqNumber);

	}

	public void setCvmCode(byte cvm) {
		this.intent.putExtra(CVM_CODE, cvm);

	}

	public void setPaymentDate(String date) {
		this.intent.putExtra(PAYMENT_DATE, date);

	}

	public void setEcBalance(String balance) {
		this.intent.putExtra(EC_BALANCE, balance);

	}

	public void setExpiredDate(String date) {
		this.intent.putExtra(EXPIRED_DATE, date);

	}

	/**
	 * Writes through setIcData to the icData key, so getIcData and getIcDataValue both return this
	 * value.
	 */
	public void setIcDataValue(String ICData) {
		setIcData(ICData);

	}

	public void setKernelData(byte[] kernelData) {
		this.intent.putExtra(KERNEL_DATA, kernelData);

	}

	public void setMaskedPan(String MaskedPan) {
		this.intent.putExtra(MASKED_PAN, MaskedPan);
	}

	public void setPan(String pan) {
		this.intent.putExtra(PAN, pan);
	}

	public void setTcData(String TcData) {
		this.intent.putExtra(TC_DATA, TcData);
	}

	public void setPaymentTime(String paytime) {
		this.intent.putExtra(PAYMENT_TIME, paytime);
	}

	public EmvTransData2(Intent intent, int i) {
		super(intent);
	}
}
