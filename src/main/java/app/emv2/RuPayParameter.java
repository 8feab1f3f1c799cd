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

/**
 * RuPay parameters
 */
public class RuPayParameter implements Serializable, TlvCodec {

	public static final long serialVersionUID = 1L;

	// TLV Tag constants
	public static final String TAG_9F01 = "9F01";
	public static final String TAG_9F02 = "9F02";
	public static final String TAG_9F03 = "9F03";
	public static final String TAG_9F04 = "9F04";
	public static final String TAG_9F05 = "9F05";
	public static final String TAG_9F06 = "9F06";
	public static final String TAG_9F07 = "9F07";

	/**
	 * RuPay service entries.
	 */
	public RuPayServicesParam[] entries = new RuPayServicesParam[20]; // 9F08 ... 9F1B (0...19)
	public boolean optionOne = false;
	public boolean optionTwo;
	public boolean optionThree;
	public boolean optionFour;
	public boolean optionFive;
	public boolean optionSix = true;
	public boolean optionSeven;
	public int limitOne;
	public int limitTwo;
	public int limitThree;
	public int limitFour;
	/**
	 * RuPay limit
	 */
	public int limitFive = 0;
	/**
	 * RuPay extra data
	 */
	public byte[] extraData;

	/**
	 * Appends the hex string representation of the boolean value to the string
	 * builder.
	 *
	 * @param booleanValue
	 * @param builder
	 */
	private void appendFlag(boolean booleanValue, StringBuilder builder) {
		if (booleanValue) {
			builder.append("01");
		} else {
			builder.append("00");
		}
	}

	public boolean isOptionFour() {
		return optionFour;
	}

	public boolean isOptionTwo() {
		return optionTwo;
	}

	/**
	 * @return Returns the optionThree.
	 */
	public boolean isOptionThree() {
		return optionThree;
	}

	/**
	 * @param optionFour
	 *            The optionFour to set.
	 */
	public void setOptionFour(boolean optionFour) {
		this.optionFour = optionFour;
	}

	/**
	 * @param optionTwo
	 *            The optionTwo to set.
	 */
	public void setOptionTwo(boolean optionTwo) {
		this.optionTwo = optionTwo;
	}

	/**
	 * @param optionThree
	 *            The optionThree to set.
	 */
	public void setOptionThree(boolean optionThree) {
		this.optionThree = optionThree;
	}

	/**
	 * @return Returns the limitTwo.
	 */
	public int getLimitTwo() {
		return limitTwo;
	}

	/**
	 * @param limitFour
	 *            The limitFour to set.
	 */
	public void setLimitFour(int limitFour) {
		this.limitFour = limitFour;
	}

	/**
	 * @param optionSix
	 *            The optionSix to set.
	 */
	public void setOptionSix(boolean optionSix) {
		this.optionSix = optionSix;
	}

	/**
	 * @param extraData
	 *            The extraData to set.
	 */
	public void setExtraData(byte[] extraData) {
		this.extraData = extraData;
	}

	/**
	 * @param limitFive
	 *            The limitFive to set.
	 */
	public void setLimitFive(int limitFive) {
		this.limitFive = limitFive;
	}

	/**
	 * @param entries
	 *            The entries to set.
	 */
	public void setEntries(RuPayServicesParam[] entries) {
		this.entries = entries;
	}

	/**
	 * @param optionOne
	 *            The optionOne to set.
	 */
	public void setOptionOne(boolean optionOne) {
		this.optionOne = optionOne;
	}

	/**
	 * @param optionSeven
	 *            The optionSeven to set.
	 */
	public void setOptionSeven(boolean optionSeven) {
		this.optionSeven = optionSeven;
	}

	@Override
	public void parse(String xml) {

		// Get the TLV object
		final BerTlvParser parser = new BerTlvParser();
		final byte[] src = ByteUtil.fromHex(xml);
		final BerTlvs root = parser.parse(src, 0, src.length);

		// 1. Parse out all the Tag data elements.
		// The option states are stored together in one element,
		// two hex characters ("00" or "01") per option.
		BerTlv child = root.find(new BerTag(HexUtil.toBytes(TAG_9F01)));
		// 9F01 is required and holds one byte per option. It needs at least 6 bytes, or substring
		// throws. Only a byte of exactly 01 counts as true, so 02 reads as false.
		byte[] data = child.getBytesValue();
		String hexOptions = ByteUtil.toHex(data, 0, data.length);
		optionOne = (hexOptions.substring(0, 2)).equals("01");
		optionTwo = (hexOptions.substring(2, 4)).equals("01");
		optionThree = (hexOptions.substring(4, 6)).equals("01");
		optionFour = (hexOptions.substring(6, 8)).equals("01");
		optionFive = (hexOptions.substring(8, 10)).equals("01");
		optionSix = (hexOptions.substring(10, 12)).equals("01");
		// 14 hex characters means 7 bytes. With only 6 bytes, optionSeven keeps its previous
		// value.
		if (hexOptions.length() >= (14)) {
			optionSeven = (hexOptions.substring(12, 14)).equals("01");
		}

		limitOne = TlvUtil.getIntValue(root, new BerTag(HexUtil.toBytes(TAG_9F02)));

		limitTwo = TlvUtil.getIntValue(root, new BerTag(HexUtil.toBytes(TAG_9F03)));

		limitThree = TlvUtil.getIntValue(root, new BerTag(HexUtil.toBytes(TAG_9F04)));

		limitFour = TlvUtil.getIntValue(root, new BerTag(HexUtil.toBytes(TAG_9F05)));

		if (root.find(new BerTag(HexUtil.toBytes(TAG_9F06))) != null) {
			child = root.find(new BerTag(HexUtil.toBytes(TAG_9F06)));
			extraData = child.getBytesValue();
		}

		// limitFive is replaced only when 9F07 is present. Otherwise it keeps its value, which is
		// 0 on a new instance.
		if (root.find(new BerTag(HexUtil.toBytes(TAG_9F07))) != null) {
			limitFive = TlvUtil.getIntValue(root, new BerTag(HexUtil.toBytes(TAG_9F07)));
		}

		// For services 1 through 20, get the associated element (tags 9F08 onward).
		// Every slot gets an entry; it is only filled when the element is present.
		for (int i = 1; i <= entries.length; i++) {
			// The second tag byte is 0x08 - 1 + i, so i = 1 gives 9F08 and i = 20 gives 9F1B. The
			// array length sets the range, so a longer array from setEntries continues past 9F1B.
			BerTlv element = root.find(new BerTag(new byte[]{(byte) 0x9F, (byte) (8 - 1 + i)}));
			// Every slot gets a fresh entry, even when its element is absent, so earlier entries
			// are always replaced.
			entries[i - 1] = new RuPayServicesParam();
			if (element != null) {
				entries[i - 1].parse(element.getHexValue());
			}
		}
	}

	@Override
	public byte[] build() {

		final BerTlvBuilder builder = new BerTlvBuilder((BerTag) null);
		BerTlv child = null;

		// All seven options are always written, each as "00" or "01". For example, only optionSix
		// set gives 00 00 00 00 00 01 00.
		StringBuilder stringBuilder = new StringBuilder();
		appendFlag(optionOne, stringBuilder);
		appendFlag(optionTwo, stringBuilder);
		appendFlag(optionThree, stringBuilder);
		appendFlag(optionFour, stringBuilder);
		appendFlag(optionFive, stringBuilder);
		appendFlag(optionSix, stringBuilder);
		appendFlag(optionSeven, stringBuilder);

		child = new BerTlv(new BerTag(HexUtil.toBytes(TAG_9F01)), ByteUtil.fromHex(stringBuilder.toString()));
		builder.addBerTlv(child);

		// Limits are written as their decimal digits decoded as hex, for example 1000 becomes 10
		// 00.
		child = new BerTlv(new BerTag(HexUtil.toBytes(TAG_9F02)), ByteUtil.fromHex("" + limitOne));
		builder.addBerTlv(child);

		child = new BerTlv(new BerTag(HexUtil.toBytes(TAG_9F03)), ByteUtil.fromHex("" + limitTwo));
		builder.addBerTlv(child);

		child = new BerTlv(new BerTag(HexUtil.toBytes(TAG_9F04)), ByteUtil.fromHex("" + (limitThree)));
		builder.addBerTlv(child);

		child = new BerTlv(new BerTag(HexUtil.toBytes(TAG_9F05)), ByteUtil.fromHex("" + limitFour));
		builder.addBerTlv(child);

		// 9F07 is always written, though parse treats it as optional. It comes before 9F06 in the
		// output.
		child = new BerTlv(new BerTag(HexUtil.toBytes(TAG_9F07)), ByteUtil.fromHex("" + limitFive));
		builder.addBerTlv(child);

		if (extraData != null) {
			child = new BerTlv(new BerTag(HexUtil.toBytes(TAG_9F06)), extraData);
			builder.addBerTlv(child);
		}

		for (int i = 1; i <= entries.length; i++) {

			// A slot that is null or has no service id is skipped. Parsing that output gives the
			// slot an empty entry.
			if ((entries[(i - 1)] != null) && (entries[(i - 1)].getServiceId() != null)) {

				child = new BerTlv(new BerTag(new byte[]{(byte) 0x9F, (byte) (8 - 1 + i)}),
						entries[(i - 1)].toTlv());
				builder.addBerTlv(child);
			}
		}

		byte[] data = builder.buildArray();
		HexLogger.logHex(data, 0, data.length, new StringBuilder("RuPayParameter:"), getClass());
		return data;
	}

	/**
	 * @return Returns the limitThree.
	 */
	public int getLimitThree() {
		return limitThree;
	}

	public int getLimitOne() {
		return limitOne;
	}

	/**
	 * @return Returns the limitFour.
	 */
	public int getLimitFour() {
		return limitFour;
	}

	/**
	 * @return Returns the extraData.
	 */
	public byte[] getExtraData() {
		return extraData;
	}

	/**
	 * @return Returns the limitFive.
	 */
	public int getLimitFive() {
		return limitFive;
	}

	/**
	 * @return Returns the entries.
	 */
	public RuPayServicesParam[] getEntries() {
		return entries;
	}

	/**
	 * @return Returns the optionOne.
	 */
	public boolean isOptionOne() {
		return optionOne;
	}

	/**
	 * @return Returns the optionSeven.
	 */
	public boolean isOptionSeven() {
		return optionSeven;
	}

	/**
	 * @return Returns the optionFive.
	 */
	public boolean isOptionFive() {
		return optionFive;
	}

	/**
	 * @return Returns the optionSix.
	 */
	public boolean isOptionSix() {
		return optionSix;
	}

	/**
	 * @param limitTwo
	 *            The limitTwo to set.
	 */
	public void setLimitTwo(int limitTwo) {
		this.limitTwo = limitTwo;
	}

	/**
	 * @param limitThree
	 *            The limitThree to set.
	 */
	public void setLimitThree(int limitThree) {
		this.limitThree = limitThree;
	}

	/**
	 * @param optionFive
	 *            The optionFive to set.
	 */
	public void setOptionFive(boolean optionFive) {
		this.optionFive = optionFive;
	}

	/**
	 * @param limitOne
	 *            The limitOne to set.
	 */
	public void setLimitOne(int limitOne) {
		this.limitOne = limitOne;
	}
}
