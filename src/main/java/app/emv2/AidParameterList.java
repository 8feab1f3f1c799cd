package app.emv2;

import app.tlv.HexUtil;
import app.tlv.TlvBuilder;
import app.tlv.TlvElement;
import app.tlv.TlvParser;
import app.tlv.TlvTag;
import app.tlv.TlvTree;
import app.util.ByteUtil;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of AID parameter sets. Each set is wrapped in its own 9F06 element, in list order.
 */
public class AidParameterList implements Serializable, TlvCollection<AidParameter> {
	
	public static final String TAG_9F06 = "9F06";
	public static final long serialVersionUID = 1L;

	public List<AidParameter> aids;

	public AidParameterList() {
		aids = new ArrayList<AidParameter>();
	}

	@Override
	public List<AidParameter> parse(String xml) {
		// The list is cleared first, and the live internal list is returned, not a copy.
		aids.clear();
		final TlvParser parser = new TlvParser();
		byte[] bdata = ByteUtil.fromHex(xml);
		TlvTree tree = parser.parse(bdata, 0, bdata.length);

		// This cast requires findAll to return an ArrayList. Any other List type throws
		// ClassCastException.
		ArrayList<TlvElement> al = (ArrayList<TlvElement>) (ArrayList) tree.findAll(new TlvTag(HexUtil.toBytes(TAG_9F06)));
		for (int i = 0; i < al.size(); i++) {
			final AidParameter param = new AidParameter();
			param.parse(al.get(i).getValueAsString());
			aids.add(param);
		}
		return aids;
	}

	@Override
	public byte[] build() {
		final TlvBuilder builder = new TlvBuilder((TlvTag) null);
		TlvElement child;
		for (int i = 0; i < aids.size(); i++) {
			child = new TlvElement(new TlvTag(HexUtil.toBytes(TAG_9F06)), aids.get(i).build());
			builder.add(child);
		}
		return builder.toBytes();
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

	@Override
	public int remove(AidParameter aidParameter) {
		if (aidParameter == null) {
			throw new NullPointerException();
		}
		for (int i = 0; i < aids.size(); i++) {
			// Entries match when their acquirer ids are equal as hex, ignoring case. Both ids must
			// be set. Only the first match is removed; the method returns 0 when one is removed
			// and -1 when none is.
			if (ByteUtil.toHex(aids.get(i).getAcquirerId(), 0, aids.get(i).getAcquirerId().length)
					.equalsIgnoreCase(ByteUtil.toHex(aidParameter.getAcquirerId(), 0, aidParameter.getAcquirerId().length))) {
				aids.remove(i);
				return 0;
			}
		}
		return -1;
	}

	@Override
	public int addUnique(AidParameter aidParameter) {
		if (aidParameter == null) {
			throw new NullPointerException();
		}
		// The new entry is added only when a match was removed, and it goes to the end of the
		// list. With no match, nothing is added and -1 is returned.
		if (remove(aidParameter) == 0) {
			add(aidParameter);
			return 0;
		}
		return -1;
	}
	
}
