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
 * Ordered list of entries; each one is encoded as the value of its own 9F06 element.
 */
public class AidList implements Serializable,HexUtils<ResultListener> {

	public static final long serialVersionUID = 1L;
	public static final String TAG_AID = "9F06";

	public List<ResultListener> aids;
	public AidList() {
		this.aids = new ArrayList<ResultListener>();
	}

	@Override
	public List<ResultListener> parse(String value) {
		// The earlier contents are always dropped, even when the input holds no 9F06 element.
		aids.clear();
		TlvParser jpbocTlvParser = new TlvParser();
		byte[] data  = ByteUtil.hexToBytes(value);
		TlvTree jpbocTlvTree = jpbocTlvParser.parse(data, 0, data.length);
		// This local shadows the field; results go to this.aids.
		List<TlvElement> aids = (List) jpbocTlvTree.findAll(new TlvTag(HexUtil.fromHex(TAG_AID)));
		for (int i = 0; i < aids.size(); i++) {
			ResultListener aid = new ResultListener(0);
			aid.parse((aids.get(i)).getHexValue());
			this.aids.add(aid);
		}
		return this.aids;
	}

	@Override
	public byte[] build() {
		TlvBuilder jpbocTlvBuilder = new TlvBuilder(1024*100);
		for (int i = 0; i < aids.size(); i++){
			 jpbocTlvBuilder.append(new TlvElement(new TlvTag(HexUtil.fromHex(TAG_AID)), aids.get(i).build()));
		}
		return jpbocTlvBuilder.toByteArray();
	}

	@Override
	public void clear(){
		aids.clear();
	}

	@Override
	public List<ResultListener> getItems() {
		// Returns the live list, so a caller's changes reach build.
		return aids;
	}

	@Override
	public void add(ResultListener aid) {
		if (null == aid) {
			throw new NullPointerException();
		}
		aids.add(aid);
	}

    @Override
    public int removeAid(ResultListener aid) {
	    if (aid == null) {
	        throw new NullPointerException();
        }
        // An entry matches on distributor and then on atr, both compared as hex ignoring case.
        // Only the first match is removed. Returning at once keeps the index valid after the
        // removal.
        for (int i = 0; i < aids.size(); i++) {
            String distributorA = HexUtil.toHex(aid.getDistributor());
            String distributorB = HexUtil.toHexString(aids.get(i).getDistributor(), 0, (aids.get(i).getDistributor()).length);
            if (distributorA.equalsIgnoreCase(distributorB)) {
                String atrA = HexUtil.toHexString(aid.getAtr(), 0, aid.getAtr().length);
                String atrB = HexUtil.toHexString(aids.get(i).getAtr(), 0, (aids.get(i).getAtr()).length);
                if (atrA.equalsIgnoreCase(atrB)) {
                    aids.remove(i);
                    return 0;
                }
            }
        }
        return -1;
    }

    @Override
    public int addIfAbsent(ResultListener resultListener) {
        if (resultListener == null) {
            throw new NullPointerException();
        }
        // This only replaces. A matching entry is removed and the new one is appended at the end.
        // When nothing matches, nothing is added and -1 is returned.
        if(removeAid(resultListener) == 0) {
            add(resultListener);
            return 0;
        }
        return -1;
    }
}
