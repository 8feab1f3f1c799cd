/*
 * Holds eleven optional terminal and merchant values as raw byte arrays and converts them to and
 * from BER-TLV under the eleven TAG_ constants. parse copies each tag it finds into its field and
 * leaves the other fields as they were. build writes only the non-null fields, in a fixed tag
 * order, and logs the result. A field stays null until parse finds its tag or a setter sets it,
 * and toString prints null fields as the word null through toText.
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

public class TerminalInfo implements Serializable,TlvCodec {
    /**
     * These tag numbers overlap those of ConfigKernel and AidList. Each class reads only its own
     * TLV string, so the same number maps to a different field in each.
     */
    public static final String TAG_TERMINAL_ID = "9F01";
    public static final String TAG_TERMINAL_COUNTRY_CODE = "9F02";
    public static final String TAG_TERMINAL_ENTRY_MODE = "9F03";
    public static final String TAG_MERCHANT_ID = "9F04";
    public static final String TAG_MERCHANT_CATEGORY_CODE = "9F05";
    public static final String TAG_MERCHANT_LOCATION = "9F06";
    public static final String TAG_TRANS_CURRENCY_CODE = "9F07";
    public static final String TAG_TRANS_CURRENCY_EXP = "9F08";
    public static final String TAG_TRANS_REF_CURRENCY_CODE = "9F09";
    public static final String TAG_TRANS_REF_CURRENCY_EXP = "9F10";
    public static final String TAG_IFD_SERIAL_NUMBER = "9F11";

    public static final long serialVersionUID = 1L;
    /**
     * Arrays are held by reference: parse stores the arrays the parser returns, and setters store
     * the caller's array.
     */
    public byte[] terminalId;
    public byte[] terminalCountryCode;
    public byte[] terminalEntryMode;
    public byte[] merchantId;
    public byte[] merchantCategoryCode;
    public byte[] merchantLocation;
    public byte[] transCurrencyCode;
    public byte[] transCurrencyExp;
    public byte[] transRefCurrencyCode;
    public byte[] transRefCurrencyExp;
    public byte[] ifdSerialNumber;

    /**
     * Leaves every field null, so build on a fresh object adds no elements.
     */
    public TerminalInfo() {
    }

    /**
     * The int argument is ignored, and the object starts with every field null, as with the
     * no-argument constructor.
     */
    public TerminalInfo(int unused) {
    }

    /**
     * Hex text is turned into bytes and parsed once, and each tag is then looked up twice, once to
     * test for it and once to read it. A tag missing from the input does not clear its field, so
     * parsing into an object that already holds values merges the new ones over the old.
     */
    @Override
    public void parse(String value) {
        BerTlvParser jpbocTlvParser = new BerTlvParser();
        byte[] data = ByteUtil.hexToBytes(value);
        BerTlvs jpbocTlvTree = jpbocTlvParser.parse(data, 0, data.length);
        // find returns null for a missing tag, and the test here keeps getBytesValue from being
        // called on that null.
        if(jpbocTlvTree.find(new BerTag(HexUtil.fromHex(TAG_TERMINAL_ID))) != null)
            terminalId = (jpbocTlvTree.find(new BerTag(HexUtil.fromHex(TAG_TERMINAL_ID)))).getBytesValue();

        if(jpbocTlvTree.find(new BerTag(HexUtil.fromHex(TAG_TERMINAL_COUNTRY_CODE))) != null)
            terminalCountryCode = (jpbocTlvTree.find(new BerTag(HexUtil.fromHex(TAG_TERMINAL_COUNTRY_CODE)))).getBytesValue();

        if(jpbocTlvTree.find(new BerTag(HexUtil.fromHex(TAG_TERMINAL_ENTRY_MODE))) != null)
            terminalEntryMode = (jpbocTlvTree.find(new BerTag(HexUtil.fromHex(TAG_TERMINAL_ENTRY_MODE)))).getBytesValue();

        if(jpbocTlvTree.find(new BerTag(HexUtil.fromHex(TAG_MERCHANT_ID))) != null)
            merchantId = (jpbocTlvTree.find(new BerTag(HexUtil.fromHex(TAG_MERCHANT_ID)))).getBytesValue();

        if(jpbocTlvTree.find(new BerTag(HexUtil.fromHex(TAG_MERCHANT_CATEGORY_CODE))) != null)
            merchantCategoryCode = (jpbocTlvTree.find(new BerTag(HexUtil.fromHex(TAG_MERCHANT_CATEGORY_CODE)))).getBytesValue();

        if(jpbocTlvTree.find(new BerTag(HexUtil.fromHex(TAG_MERCHANT_LOCATION))) != null)
            merchantLocation = (jpbocTlvTree.find(new BerTag(HexUtil.fromHex(TAG_MERCHANT_LOCATION)))).getBytesValue();

        if(jpbocTlvTree.find(new BerTag(HexUtil.fromHex(TAG_TRANS_CURRENCY_CODE))) != null)
            transCurrencyCode = (jpbocTlvTree.find(new BerTag(HexUtil.fromHex(TAG_TRANS_CURRENCY_CODE)))).getBytesValue();

        if(jpbocTlvTree.find(new BerTag(HexUtil.fromHex(TAG_TRANS_CURRENCY_EXP))) != null)
            transCurrencyExp = (jpbocTlvTree.find(new BerTag(HexUtil.fromHex(TAG_TRANS_CURRENCY_EXP)))).getBytesValue();

        if(jpbocTlvTree.find(new BerTag(HexUtil.fromHex(TAG_TRANS_REF_CURRENCY_CODE))) != null)
            transRefCurrencyCode = (jpbocTlvTree.find(new BerTag(HexUtil.fromHex(TAG_TRANS_REF_CURRENCY_CODE)))).getBytesValue();

        if(jpbocTlvTree.find(new BerTag(HexUtil.fromHex(TAG_TRANS_REF_CURRENCY_EXP))) != null)
            transRefCurrencyExp = (jpbocTlvTree.find(new BerTag(HexUtil.fromHex(TAG_TRANS_REF_CURRENCY_EXP)))).getBytesValue();

        if(jpbocTlvTree.find(new BerTag(HexUtil.fromHex(TAG_IFD_SERIAL_NUMBER))) != null)
            ifdSerialNumber = (jpbocTlvTree.find(new BerTag(HexUtil.fromHex(TAG_IFD_SERIAL_NUMBER)))).getBytesValue();
    }

	/**
	 * A null array is shown as "null".
	 */
	public final String toText(byte[] bytes) {
		if (bytes == null)
			return "null";
		return ByteUtil.bytesToHex(bytes, 0, bytes.length);
	}

    /**
     * Tags go out in the order the TAG_ constants are declared, whatever order they were parsed or
     * set in. Null fields are skipped, so after parse the output carries the tags that were
     * present plus any fields set earlier.
     */
    @Override
    public byte[] build() {
        // Unlike AidList.build, the builder is made without a caller-supplied array.
        BerTlvBuilder jpbocTlvBuilder = new BerTlvBuilder((BerTag) null);
        if(terminalId != null)
            jpbocTlvBuilder.addBerTlv(new BerTlv(new BerTag(HexUtil.fromHex(TAG_TERMINAL_ID)), terminalId));

        if(terminalCountryCode != null)
            jpbocTlvBuilder.addBerTlv(new BerTlv(new BerTag(HexUtil.fromHex(TAG_TERMINAL_COUNTRY_CODE)), terminalCountryCode));

        if(terminalEntryMode != null)
            jpbocTlvBuilder.addBerTlv(new BerTlv(new BerTag(HexUtil.fromHex(TAG_TERMINAL_ENTRY_MODE)), terminalEntryMode));

        if(merchantId != null)
            jpbocTlvBuilder.addBerTlv(new BerTlv(new BerTag(HexUtil.fromHex(TAG_MERCHANT_ID)), merchantId));

        if(merchantCategoryCode != null)
            jpbocTlvBuilder.addBerTlv(new BerTlv(new BerTag(HexUtil.fromHex(TAG_MERCHANT_CATEGORY_CODE)), merchantCategoryCode));

        if(merchantLocation != null)
            jpbocTlvBuilder.addBerTlv(new BerTlv(new BerTag(HexUtil.fromHex(TAG_MERCHANT_LOCATION)), merchantLocation));

        if(transCurrencyCode != null)
            jpbocTlvBuilder.addBerTlv(new BerTlv(new BerTag(HexUtil.fromHex(TAG_TRANS_CURRENCY_CODE)), transCurrencyCode));
        if(transCurrencyExp != null)
            jpbocTlvBuilder.addBerTlv(new BerTlv(new BerTag(HexUtil.fromHex(TAG_TRANS_CURRENCY_EXP)), transCurrencyExp));

        if(transRefCurrencyCode != null)
            jpbocTlvBuilder.addBerTlv(new BerTlv(new BerTag(HexUtil.fromHex(TAG_TRANS_REF_CURRENCY_CODE)), transRefCurrencyCode));
        if(transRefCurrencyExp != null)
            jpbocTlvBuilder.addBerTlv(new BerTlv(new BerTag(HexUtil.fromHex(TAG_TRANS_REF_CURRENCY_EXP)), transRefCurrencyExp));

        if(ifdSerialNumber != null)
            jpbocTlvBuilder.addBerTlv(new BerTlv(new BerTag(HexUtil.fromHex(TAG_IFD_SERIAL_NUMBER)), ifdSerialNumber));

        byte[] data = jpbocTlvBuilder.buildArray();
        // The bytes are logged with the prefix TerminalInfoKernel:, and the same array is
        // returned.
        HexLogger.logHex(data, 0, data.length, new StringBuilder("TerminalInfoKernel:"), this.getClass());
        return data;
    }

	/**
	 * Getters return the stored array itself, so changing its bytes changes what build writes
	 * later.
	 */
	public byte[] getIfdSerialNumber() {
		return ifdSerialNumber;
	}

	public byte[] getMerchantCategoryCode() {
		return merchantCategoryCode;
	}

	public byte[] getMerchantId() {
		return merchantId;
	}

	public byte[] getMerchantLocation() {
		return merchantLocation;
	}

	public byte[] getTerminalCountryCode() {
		return terminalCountryCode;
	}

	public byte[] getTerminalEntryMode() {
		return terminalEntryMode;
	}

	public byte[] getTerminalId() {
		return terminalId;
	}

	public byte[] getTransCurrencyCode() {
		return transCurrencyCode;
	}

	public byte[] getTransCurrencyExp() {
		return transCurrencyExp;
	}

	public byte[] getTransRefCurrencyCode() {
		return transRefCurrencyCode;
	}

	public byte[] getTransRefCurrencyExp() {
		return transRefCurrencyExp;
	}

	/**
	 * Setting a field to null drops its tag from the next build.
	 */
	public void setIfdSerialNumber(byte[] ifdSerialNumber) {
		this.ifdSerialNumber = ifdSerialNumber;
	}

	public void setMerchantCategoryCode(byte[] merchantCategoryCode) {
		this.merchantCategoryCode = merchantCategoryCode;
	}

	public void setMerchantId(byte[] merchantId) {
		this.merchantId = merchantId;
	}

	public void setMerchantLocation(byte[] merchantLocation) {
		this.merchantLocation = merchantLocation;
	}

	public void setTerminalCountryCode(byte[] terminalCountryCode) {
		this.terminalCountryCode = terminalCountryCode;
	}

	public void setTerminalEntryMode(byte[] terminalEntryMode) {
		this.terminalEntryMode = terminalEntryMode;
	}

	public void setTerminalId(byte[] terminalId) {
		this.terminalId = terminalId;
	}

	/**
	 * Setters keep the caller's array with no length check, and build writes it at whatever length
	 * it has.
	 */
	public void setTransCurrencyCode(byte[] transCurrencyCode) {
		this.transCurrencyCode = transCurrencyCode;
	}

	public void setTransCurrencyExp(byte[] transCurrencyExp) {
		this.transCurrencyExp = transCurrencyExp;
	}

	public void setTransRefCurrencyCode(byte[] transRefCurrencyCode) {
		this.transRefCurrencyCode = transRefCurrencyCode;
	}

	public void setTransRefCurrencyExp(byte[] transRefCurrencyExp) {
		this.transRefCurrencyExp = transRefCurrencyExp;
	}

	/**
	 * Builds a one-line text of all eleven fields in tag order, each label followed by the field's
	 * hex.
	 */
	@Override
	public String toString() {
		// A null field is shown as "null" by toText.
		return "TerminalInfoKernel [m_TerminalID=" + toText(terminalId)
				+ ", m_TerminalCountryCode=" + toText(terminalCountryCode)
				+ ", m_TerminalEntryMode=" + toText(terminalEntryMode)
				+ ", m_Merchant_ID=" + toText(merchantId)
				+ ", m_Merchant_Category_Code=" + toText(merchantCategoryCode)
				+ ", m_Merchant_Location=" + toText(merchantLocation)
				+ ", m_Trans_Currency_Code=" + toText(transCurrencyCode)
				+ ", m_Trans_Currency_Exp=" + toText(transCurrencyExp)
				+ ", m_Trans_Ref_Currency_Code=" + toText(transRefCurrencyCode)
				+ ", m_Trans_Ref_Currency_Exp=" + toText(transRefCurrencyExp)
				+ "], m_IFD_Serial_Number=" + toText(ifdSerialNumber)
				+ "]";
	}

	
}
