/*
 * Holds one set of terminal parameters keyed by the tag 9F01 value and converts it to and from a
 * BER-TLV byte string whose child tags run from 9F01 to 9F21. parse takes a hex string, decodes it
 * with the payneteasy BER-TLV parser and copies each tag's value into the public fields through
 * the setters. build reverses that path, emits the fields in a fixed tag order and logs the result
 * through HexLogger. Numeric fields travel as the decimal digits written in the hex value, and tag
 * 9F19 packs four optional groups behind a bit mask in its first byte. The fields are public and
 * mutable, so parse, build and any caller such as AidParameterList share the same state.
 */
package app.emv2;

import app.emv.HexLogger;
import app.util.HexUtil;
import com.payneteasy.tlv.BerTlvBuilder;
import com.payneteasy.tlv.BerTlv;
import com.payneteasy.tlv.BerTlvParser;
import com.payneteasy.tlv.BerTag;
import com.payneteasy.tlv.BerTlvs;
import app.util.ByteUtil;
import java.io.Serializable;

public class AidParameter implements Serializable, TlvCodec {

	public static final long serialVersionUID = 1L;

	public static final String TAG_9F01 = "9F01";
	public static final String TAG_9F02 = "9F02";
	public static final String TAG_9F03 = "9F03";
	public static final String TAG_9F04 = "9F04";
	public static final String TAG_9F05 = "9F05";
	public static final String TAG_9F06 = "9F06";
	public static final String TAG_9F07 = "9F07";
	public static final String TAG_9F08 = "9F08";
	public static final String TAG_9F09 = "9F09";
	public static final String TAG_9F10 = "9F10";
	public static final String TAG_9F11 = "9F11";
	public static final String TAG_9F12 = "9F12";
	public static final String TAG_9F13 = "9F13";
	public static final String TAG_9F14 = "9F14";
	public static final String TAG_9F15 = "9F15";
	public static final String TAG_9F16 = "9F16";
	public static final String TAG_9F17 = "9F17";
	public static final String TAG_9F18 = "9F18";
	public static final String TAG_9F19 = "9F19";
	public static final String TAG_9F20 = "9F20";
	public static final String TAG_9F21 = "9F21";

	/**
	 * Value of tag 9F01; toString prints it and AidParameterList.remove compares entries by its
	 * hex text, so it must be set before either is used.
	 */
	public byte[] acquirerId;
	public byte[] transactionData;
	/**
	 * True when tag 9F03 is present; parse ignores the tag's value and build always writes the
	 * single byte 0x01.
	 */
	public boolean hasMarker;
	public byte[] terminalId;
	public byte[] merchantData; //9f16
	public byte[] issuerData;
	public byte[] applicationData;
	public byte[] cardData; //9f07
	/**
	 * Decimal number read from the hex digits of tag 9F08, e.g. value bytes 0x00 0x25 give "0025"
	 * and then 25; a digit A to F makes parse throw NumberFormatException.
	 */
	public long versionNumber;
	public long terminalVersion; //9f09
	/**
	 * Zero means tag 9F10 was absent, and build omits the tag for zero, so a present value of 00
	 * is not written back.
	 */
	public int issuerDataLength;
	/**
	 * Same zero-means-absent rule as issuerDataLength, applied to tag 9F11.
	 */
	public int codeTableIndex;
	public long amountLimit; //9f12
	public long thresholdValue; //9f13
	public long targetPercent;
	public long maxTargetPercent;
	/**
	 * Tag 9F20 value; stays null unless parse finds the tag or setCvmList is called, and build
	 * writes the tag only when non-null.
	 */
	public byte[] cvmList;
	public byte[] transactionTag; //9f18
	public byte[] timeOfTransaction; //9f21
	/**
	 * Four bytes taken from 9F19 at offsets 1 to 4 when bit 0x01 of its first byte is set.
	 */
	public byte[] terminalData;
	/**
	 * One byte taken from 9F19 at offset 5 when bit 0x02 is set.
	 */
	public byte[] shortData;
	/**
	 * Offset 6 of 9F19, guarded by bit 0x04; any nonzero byte reads as true and build writes 0x01
	 * or 0x00.
	 */
	public boolean enabledFlag;
	/**
	 * Offsets 7 and 8 of 9F19 hold activeFlag and extraFlag, guarded together by bit 0x08.
	 */
	public boolean activeFlag;
	public boolean extraFlag;
	/**
	 * build sets bit 0x01 from this flag even when terminalData is null, leaving offsets 1 to 4
	 * zero.
	 */
	public boolean terminalDataPresent; //9f19'un tilk byte' indeki flag degerleri
	public boolean shortDataPresent; //9F19'un tilk byte' indeki flag degerleri
	public boolean enabledFlagPresent; //9F19'un tilk byte' indeki flag degerleri
	public boolean extraFlagsPresent; //9F19'un tilk byte' indeki flag degerleri
	/**
	 * Set when tag 9F17 is present.
	 */
	public boolean optionalFlag = false;

	/**
	 * @return the activeFlag
	 */
	public boolean isActiveFlag() {
		return activeFlag;
	}

	/**
	 * @return the extraFlag
	 */
	public boolean isExtraFlag() {
		return extraFlag;
	}

	/**
	 * @return the enabledFlagPresent
	 */
	public boolean isEnabledFlagPresent() {
		return enabledFlagPresent;
	}

	/**
	 * @return the shortDataPresent
	 */
	public boolean isShortDataPresent() {
		return shortDataPresent;
	}

	/**
	 * @return {@code true} if optional, {@code false} otherwise.
	 */
	public boolean isOptionalFlag() {
		return this.optionalFlag;
	}

	/**
	 * @return the terminalDataPresent
	 */
	public boolean isTerminalDataPresent() {
		return terminalDataPresent;
	}

	/**
	 * @return the extraFlagsPresent
	 */
	public boolean isExtraFlagsPresent() {
		return extraFlagsPresent;
	}

	/**
	 * @param enabledFlag
	 *            the enabledFlag to set
	 */
	public void setEnabledFlag(boolean enabledFlag) {
		this.enabledFlag = enabledFlag;
	}

	/**
	 * @param activeFlag
	 *            the activeFlag to set
	 */
	public void setActiveFlag(boolean activeFlag) {
		this.activeFlag = activeFlag;
	}

	/**
	 * @param maxTargetPercent
	 *            the maxTargetPercent to set
	 */
	public void setMaxTargetPercent(long maxTargetPercent) {
		this.maxTargetPercent = maxTargetPercent;
	}

	/**
	 * @param targetPercent
	 *            the targetPercent to set
	 */
	public void setTargetPercent(long targetPercent) {
		this.targetPercent = targetPercent;
	}

	/**
	 * @param thresholdValue
	 *            the thresholdValue to set
	 */
	public void setThresholdValue(long thresholdValue) {
		this.thresholdValue = thresholdValue;
	}

	/**
	 * @param terminalId
	 *            the terminalId to set
	 */
	public void setTerminalId(byte[] terminalId) {
		this.terminalId = terminalId;
	}

	/**
	 * @param merchantData
	 *            the merchantData to set
	 */
	public void setMerchantData(byte[] merchantData) {
		this.merchantData = merchantData;
	}

	/**
	 * @param amountLimit
	 *            the amountLimit to set
	 */
	public void setAmountLimit(long amountLimit) {
		this.amountLimit = amountLimit;
	}

	/**
	 * @param shortData
	 *            the shortData to set
	 */
	public void setShortData(byte[] shortData) {
		this.shortData = shortData;
	}

	/**
	 * @param hasMarker
	 *            the hasMarker to set
	 */
	public void setHasMarker(boolean hasMarker) {
		this.hasMarker = hasMarker;
	}

	/**
	 * @param codeTableIndex
	 *            the codeTableIndex to set
	 */
	public void setCodeTableIndex(int codeTableIndex) {
		this.codeTableIndex = codeTableIndex;
	}

	/**
	 * @param cardData
	 *            the cardData to set
	 */
	public void setCardData(byte[] cardData) {
		this.cardData = cardData;
	}

	/**
	 * @param issuerData
	 *            the issuerData to set
	 */
	public void setIssuerData(byte[] issuerData) {
		this.issuerData = issuerData;
	}

	/**
	 * @param applicationData
	 *            the applicationData to set
	 */
	public void setApplicationData(byte[] applicationData) {
		this.applicationData = applicationData;
	}

	/**
	 * @param issuerDataLength
	 *            the issuerDataLength to set
	 */
	public void setIssuerDataLength(int issuerDataLength) {
		this.issuerDataLength = issuerDataLength;
	}

	/**
	 * @param transactionTag
	 *            the transactionTag to set
	 */
	public void setTransactionTag(byte[] transactionTag) {
		this.transactionTag = transactionTag;
	}

	/**
	 * @param versionNumber
	 *            the versionNumber to set
	 */
	public void setVersionNumber(long versionNumber) {
		this.versionNumber = versionNumber;
	}

	@Override
	public void parse(String xml) {

		final BerTlvParser parser = new BerTlvParser();
		BerTlvs tree = null;

		// The argument is decoded as hex digits into the bytes handed to the parser.
		byte[] bdata = ByteUtil.fromHex(xml);
		tree = parser.parse(bdata, 0, bdata.length);

		// Tags 9F01, 9F02, 9F04, 9F16, 9F05 to 9F09 and 9F12 to 9F15 are read without a null
		// check, so each must be present or the call on child throws NullPointerException.
		BerTlv child = tree.find(new BerTag(HexUtil.toBytes(TAG_9F01)));
		setAcquirerId(child.getBytesValue());

		child = tree.find(new BerTag(HexUtil.toBytes(TAG_9F02)));
		setTransactionData(child.getBytesValue());

		// Only presence counts here; the same pattern sets optionalFlag from 9F17 below.
		if (tree.find(new BerTag(HexUtil.toBytes(TAG_9F03))) != null) {
			setHasMarker(true);
		} else {
			setHasMarker(false);
		}

		child = tree.find(new BerTag(HexUtil.toBytes(TAG_9F04)));
		setTerminalId(child.getBytesValue());

		child = tree.find(new BerTag(HexUtil.toBytes(TAG_9F16)));
		setMerchantData(child.getBytesValue());

		child = tree.find(new BerTag(HexUtil.toBytes(TAG_9F05)));
		setIssuerData(child.getBytesValue());

		child = tree.find(new BerTag(HexUtil.toBytes(TAG_9F06)));
		setApplicationData(child.getBytesValue());

		child = tree.find(new BerTag(HexUtil.toBytes(TAG_9F07)));
		setCardData(child.getBytesValue());

		child = tree.find(new BerTag(HexUtil.toBytes(TAG_9F08)));
		// getHexValue gives the value as hex text and parseLong reads it as decimal, so bytes 0x01
		// 0x00 become 100, not 256.
		setVersionNumber(Long.parseLong((child.getHexValue())));

		child = tree.find(new BerTag(HexUtil.toBytes(TAG_9F09)));
		setTerminalVersion(Long.parseLong((child.getHexValue())));

		// An absent 9F10 resets the length to 0, unlike 9F18, 9F20 and 9F21 below, which keep
		// their previous field values when absent.
		if (tree.find(new BerTag(HexUtil.toBytes(TAG_9F10))) != null) {
			child = tree.find(new BerTag(HexUtil.toBytes(TAG_9F10)));
			setIssuerDataLength(Integer.parseInt((child.getHexValue())));
		} else {
			setIssuerDataLength(0);
		}

		if (tree.find(new BerTag(HexUtil.toBytes(TAG_9F11))) != null) {
			child = tree.find(new BerTag(HexUtil.toBytes(TAG_9F11)));
			setCodeTableIndex(Integer.parseInt((child.getHexValue())));
		} else {
			setCodeTableIndex(0);
		}

		child = tree.find(new BerTag(HexUtil.toBytes(TAG_9F12)));
		setAmountLimit(Long.parseLong((child.getHexValue())));

		child = tree.find(new BerTag(HexUtil.toBytes(TAG_9F13)));
		setThresholdValue(Long.parseLong((child.getHexValue())));

		child = tree.find(new BerTag(HexUtil.toBytes(TAG_9F14)));
		setTargetPercent(Long.parseLong((child.getHexValue())));

		child = tree.find(new BerTag(HexUtil.toBytes(TAG_9F15)));
		setMaxTargetPercent(Long.parseLong((child.getHexValue())));

		if (tree.find(new BerTag(HexUtil.toBytes(TAG_9F17))) != null) {
			setOptionalFlag(true);
		} else {
			setOptionalFlag(false);
		}

		// When 9F18 is missing the field is left as it was, so reusing an instance after an
		// earlier parse can carry an old value into build.
		if (tree.find(new BerTag(HexUtil.toBytes(TAG_9F18))) != null) {
			child = tree.find(new BerTag(HexUtil.toBytes(TAG_9F18)));
			this.transactionTag = child.getBytesValue();
		}

		if (tree.find(new BerTag(HexUtil.toBytes(TAG_9F20))) != null) {
			child = tree.find(new BerTag(HexUtil.toBytes(TAG_9F20)));
			this.cvmList = child.getBytesValue();
		}

		if (tree.find(new BerTag(HexUtil.toBytes(TAG_9F21))) != null) {
			child = tree.find(new BerTag(HexUtil.toBytes(TAG_9F21)));
			this.timeOfTransaction = child.getBytesValue();
		}

		// The first byte of 9F19 is a bit mask selecting which fixed offsets hold data; e.g. 0x05
		// selects terminalData at offsets 1 to 4 and enabledFlag at offset 6. The value must be
		// long enough for every selected offset, up to 9 bytes when bit 0x08 is set.
		if (tree.find(new BerTag(HexUtil.toBytes(TAG_9F19))) != null) {
			child = tree.find(new BerTag(HexUtil.toBytes(TAG_9F19)));

			byte[] flagData = child.getBytesValue();

			// A cleared bit leaves both the data field and its present flag unchanged rather than
			// resetting them.
			if ((flagData[0] & 0x01) == 0x01) {
				terminalData = new byte[4];
				terminalDataPresent = true;
				System.arraycopy(flagData, 1, this.terminalData, 0, 4);
			}

			if ((flagData[0] & 0x02) == 0x02) {
				shortData = new byte[1];
				shortDataPresent = true;
				System.arraycopy(flagData, 5, this.shortData, 0, 1);
			}
			if ((flagData[0] & 0x04) == 0x04) {
				enabledFlagPresent = true;
				if (flagData[6] == 0) {
					this.enabledFlag = false;
				} else {
					this.enabledFlag = true;
				}
			}
			if ((flagData[0] & 0x08) == 0x08) {
				extraFlagsPresent = true;
				if (flagData[7] == 0) {
					this.activeFlag = false;
				} else {
					this.activeFlag = true;
				}
				if (flagData[8] == 0) {
					this.extraFlag = false;
				} else {
					this.extraFlag = true;
				}
			}
		} else {
			// Only the four present flags are cleared; terminalData, shortData and the three
			// booleans keep their earlier values.
			terminalDataPresent = false;
			shortDataPresent = false;
			enabledFlagPresent = false;
			extraFlagsPresent = false;
		}
	}

	/**
	 * @param timeOfTransaction
	 *            the timeOfTransaction to set
	 */
	public void setTimeOfTransaction(byte[] timeOfTransaction) {
		this.timeOfTransaction = timeOfTransaction;
	}

	/**
	 * @return the maxTargetPercent
	 */
	public long getAmountAuthorized() {
		// Returns the maxTargetPercent field, the value carried by tag 9F15.
		return this.maxTargetPercent;
	}

	@Override
	public byte[] build() {
		final BerTlvBuilder builder = new BerTlvBuilder((BerTag) null);
		BerTlv child = null;

		// Tags are added in a fixed order, 9F01, 9F02, 9F03, 9F04, 9F16, then 9F05 onward, ending
		// with 9F19; parse looks tags up by tag value, so it does not rely on this order.
		child = new BerTlv(new BerTag(HexUtil.toBytes(TAG_9F01)), acquirerId);
		builder.addBerTlv(child);

		child = new BerTlv(new BerTag(HexUtil.toBytes(TAG_9F02)), transactionData);
		builder.addBerTlv(child);

		if (hasMarker == true) {
			child = new BerTlv(new BerTag(HexUtil.toBytes(TAG_9F03)), new byte[]{0x01});
			builder.addBerTlv(child);
		}

		child = new BerTlv(new BerTag(HexUtil.toBytes(TAG_9F04)), terminalId);
		builder.addBerTlv(child);

		child = new BerTlv(new BerTag(HexUtil.toBytes(TAG_9F16)), merchantData);
		builder.addBerTlv(child);

		child = new BerTlv(new BerTag(HexUtil.toBytes(TAG_9F05)), issuerData);
		builder.addBerTlv(child);

		child = new BerTlv(new BerTag(HexUtil.toBytes(TAG_9F06)), applicationData);
		builder.addBerTlv(child);

		child = new BerTlv(new BerTag(HexUtil.toBytes(TAG_9F07)), cardData);
		builder.addBerTlv(child);

		// The decimal text of the number is decoded as hex, mirroring parse: 1000 becomes "1000"
		// and the bytes 0x10 0x00. Leading zeros are not kept, so a parsed value 0x00 0x25 comes
		// back as the single byte 0x25.
		child = new BerTlv(new BerTag(HexUtil.toBytes(TAG_9F08)), ByteUtil.fromHex("" + versionNumber));
		builder.addBerTlv(child);

		child = new BerTlv(new BerTag(HexUtil.toBytes(TAG_9F09)), ByteUtil.fromHex("" + terminalVersion));
		builder.addBerTlv(child);

		// Zero doubles as absent, matching the default parse assigns when 9F10 is missing.
		if (issuerDataLength != 0) {
			child = new BerTlv(new BerTag(HexUtil.toBytes(TAG_9F10)), ByteUtil.fromHex("" + issuerDataLength));
			builder.addBerTlv(child);
		}

		if (codeTableIndex != 0) {
			child = new BerTlv(new BerTag(HexUtil.toBytes(TAG_9F11)), ByteUtil.fromHex("" + codeTableIndex));
			builder.addBerTlv(child);
		}

		child = new BerTlv(new BerTag(HexUtil.toBytes(TAG_9F12)), ByteUtil.fromHex("" + amountLimit));
		builder.addBerTlv(child);

		child = new BerTlv(new BerTag(HexUtil.toBytes(TAG_9F13)), ByteUtil.fromHex("" + thresholdValue));
		builder.addBerTlv(child);

		child = new BerTlv(new BerTag(HexUtil.toBytes(TAG_9F14)), ByteUtil.fromHex("" + targetPercent));
		builder.addBerTlv(child);
		
		
		child = new BerTlv(new BerTag(HexUtil.toBytes(TAG_9F15)), ByteUtil.fromHex("" + maxTargetPercent));
		builder.addBerTlv(child);

		if (this.optionalFlag) {
			child = new BerTlv(new BerTag(HexUtil.toBytes(TAG_9F17)), new byte[]{0x01});
			builder.addBerTlv(child);
		}

		// 9F18, 9F20 and 9F21 are written only when their arrays are non-null; a fresh instance
		// has all three null.
		if (transactionTag != null) {
			child = new BerTlv(new BerTag(HexUtil.toBytes(TAG_9F18)), transactionTag);
			builder.addBerTlv(child);
		}

		if (cvmList != null) {
			child = new BerTlv(new BerTag(HexUtil.toBytes(TAG_9F20)), cvmList);
			builder.addBerTlv(child);
		}

		if (timeOfTransaction != null) {
			child = new BerTlv(new BerTag(HexUtil.toBytes(TAG_9F21)), timeOfTransaction);
			builder.addBerTlv(child);
		}

		// 9F19 is always written, as 20 bytes whose unused positions stay zero, even when no
		// present flag is set; parse then reads a zero mask and sets nothing.
		byte[] flagData = new byte[20];

		// If the terminalData is present.
		if (this.terminalDataPresent) {

			flagData[0] = (byte) (flagData[0] | 0x01);

			if (this.terminalData != null) {
				// The whole terminalData array is copied at offset 1, so it must be at most 4
				// bytes to keep the layout parse expects and to leave the shortData slot at offset
				// 5 intact.
				System.arraycopy(this.terminalData, 0, flagData, 1, this.terminalData.length);
			}

		}

		if (this.shortDataPresent) {

			flagData[0] = (byte) (flagData[0] | 0x02);

			if (shortData != null) {
				// Exactly one byte is copied, so shortData must have at least one element.
				System.arraycopy(shortData, 0, flagData, 5, 1);
			}
		}
		if (this.enabledFlagPresent) {
			flagData[0] = (byte) (flagData[0] | 0x04);
			flagData[6] = (byte) (enabledFlag ? 0x01 : 0x00);
		}
		if (this.extraFlagsPresent) {
			flagData[0] = (byte) (flagData[0] | 0x08);
			flagData[7] = (byte) (activeFlag ? 0x01 : 0x00);
			flagData[8] = (byte) (extraFlag ? 0x01 : 0x00);
		}

		child = new BerTlv(new BerTag(HexUtil.toBytes(TAG_9F19)), flagData);
		builder.addBerTlv(child);

		byte[] data = builder.buildArray();
		Class<? extends AidParameter> clazz = getClass();
		// The encoded bytes are logged together with the class before being returned.
		HexLogger.logHex(data, 0, data.length, new StringBuilder("AidKernel\uff1a"), clazz);
		return data;
	}

	public long getTargetPercent() {
		return targetPercent;
	}

	public void setCvmList(byte[] cvmList) {
		this.cvmList = cvmList;
	}

	public long getThresholdValue() {
		return thresholdValue;
	}

	public void setTerminalVersion(long terminalVersion) {
		this.terminalVersion = terminalVersion;
	}

	public byte[] getTerminalId() {
		return terminalId;
	}

	public void setTerminalData(byte[] terminalData) {
		this.terminalData = terminalData;
	}

	public byte[] getMerchantData() {
		return merchantData;
	}

	public void setExtraFlag(boolean extraFlag) {
		this.extraFlag = extraFlag;
	}

	public long getAmountLimit() {
		return amountLimit;
	}

	public byte[] getShortData() {
		return shortData;
	}

	public void setAcquirerId(byte[] acquirerId) {
		this.acquirerId = acquirerId;
	}

	public boolean isHasMarker() {
		return hasMarker;
	}

	public void setTransactionData(byte[] transactionData) {
		this.transactionData = transactionData;
	}

	public int getCodeTableIndex() {
		return codeTableIndex;
	}

	/**
	 * Controls whether build sets bit 0x04 and writes enabledFlag at offset 6 of 9F19.
	 */
	public void markEnabledFlagPresent(boolean enabledFlagPresent) {
		this.enabledFlagPresent = enabledFlagPresent;
	}

	public byte[] getCardData() {
		return cardData;
	}

	public void setShortDataPresent(boolean shortDataPresent) {
		this.shortDataPresent = shortDataPresent;
	}

	public byte[] getIssuerData() {
		return issuerData;
	}

	public void setOptionalFlag(boolean optionalFlag) {
		this.optionalFlag = optionalFlag;
	}

	public byte[] getApplicationData() {
		return applicationData;
	}

	public void setTerminalDataPresent(boolean terminalDataPresent) {
		this.terminalDataPresent = terminalDataPresent;
	}

	public int getIssuerDataLength() {
		return issuerDataLength;
	}

	public void setExtraFlagsPresent(boolean extraFlagsPresent) {
		this.extraFlagsPresent = extraFlagsPresent;
	}

	public byte[] getTransactionTag() {
		return transactionTag;
	}

	public long getVersionNumber() {
		return versionNumber;
	}

	public byte[] getTimeOfTransaction() {
		return timeOfTransaction;
	}

	public byte[] getCvmList() {
		return cvmList;
	}

	public long getTerminalVersion() {
		return terminalVersion;
	}

	public byte[] getTerminalData() {
		return terminalData;
	}

	@Override
	public String toString() {
		// acquirerId must be non-null here, since its length is read directly.
		return "[AID=" + ByteUtil.toHex(acquirerId, 0, acquirerId.length) + "]";
	}

	public byte[] getAcquirerId() {
		return acquirerId;
	}

	public byte[] getTransactionData() {
		return transactionData;
	}

	public boolean isEnabledFlag() {
		return enabledFlag;
	}
}
