/*
 * Keeps an ordered list of AidParameter objects and converts the whole list to and from BER-TLV,
 * one 9F06 element per entry. parse decodes a hex string, collects every 9F06 element and hands
 * each element's value to a new AidParameter.parse, while build wraps each entry's own build
 * output in a new 9F06 element. Entries are identified by the hex text of their acquirerId, which
 * remove and addUnique compare case-insensitively.
 */
package app.emv2;

import app.util.HexUtil;
import com.payneteasy.tlv.BerTlvBuilder;
import com.payneteasy.tlv.BerTlv;
import com.payneteasy.tlv.BerTlvParser;
import com.payneteasy.tlv.BerTag;
import com.payneteasy.tlv.BerTlvs;
import app.util.ByteUtil;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AidParameterList implements Serializable, TlvCollection<AidParameter> {
	
	public static final String TAG_9F06 = "9F06";
	public static final long serialVersionUID = 1L;

	/**
	 * Returned as is by getItems and parse, so changes made by callers show up in build.
	 */
	public List<AidParameter> aids;

	public AidParameterList() {
		aids = new ArrayList<AidParameter>();
	}

	@Override
	public List<AidParameter> parse(String xml) {
		// Earlier entries are dropped first, and the list returned is the internal one, not a
		// copy.
		aids.clear();
		final BerTlvParser parser = new BerTlvParser();
		byte[] bdata = ByteUtil.fromHex(xml);
		BerTlvs tree = parser.parse(bdata, 0, bdata.length);

		ArrayList<BerTlv> al = (ArrayList<BerTlv>) (ArrayList) tree.findAll(new BerTag(HexUtil.toBytes(TAG_9F06)));
		for (int i = 0; i < al.size(); i++) {
			final AidParameter param = new AidParameter();
			param.parse(al.get(i).getHexValue());
			aids.add(param);
		}
		return aids;
	}

	@Override
	public byte[] build() {
		final BerTlvBuilder builder = new BerTlvBuilder((BerTag) null);
		BerTlv child;
		for (int i = 0; i < aids.size(); i++) {
			child = new BerTlv(new BerTag(HexUtil.toBytes(TAG_9F06)), aids.get(i).build());
			builder.addBerTlv(child);
		}
		return builder.buildArray();
	}

	@Override
	public void clear() {
		aids.clear();
	}

	@Override
	public List<AidParameter> getItems() {
		return aids;
	}

	@Override
	public void add(AidParameter aidParameter) {
		if (aidParameter == null) {
			throw new NullPointerException();
		}
		aids.add(aidParameter);
	}

	public int remove(AidParameter aidParameter) {
		if (aidParameter == null) {
			throw new NullPointerException();
		}
		for (int i = 0; i < aids.size(); i++) {
			// Only the first match is removed; both acquirerIds must be non-null.
			if (ByteUtil.toHex(aids.get(i).getAcquirerId(), 0, aids.get(i).getAcquirerId().length)
					.equalsIgnoreCase(ByteUtil.toHex(aidParameter.getAcquirerId(), 0, aidParameter.getAcquirerId().length))) {
				aids.remove(i);
				return 0;
			}
		}
		return -1;
	}

	public int addUnique(AidParameter aidParameter) {
		if (aidParameter == null) {
			throw new NullPointerException();
		}
		// Adds only when an entry with the same acquirerId was just removed, so it replaces an
		// existing entry, and returns -1 without adding when none matches.
		if (remove(aidParameter) == 0) {
			add(aidParameter);
			return 0;
		}
		return -1;
	}
	
}
