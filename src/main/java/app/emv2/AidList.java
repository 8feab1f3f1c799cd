/*
 * Keeps an ordered list of ContactlessParam entries and converts it to and from BER-TLV, with each
 * entry's own encoding stored as the value of one 9F06 element. parse fills the list from hex
 * text, build wraps each entry in turn, and removeAid and addIfAbsent match entries by the hex of
 * their first and second fields.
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

public class AidList implements Serializable,TlvCollection<ContactlessParam> {

	public static final long serialVersionUID = 1L;
	public static final String TAG_AID = "9F06";

	public List<ContactlessParam> aids;
	public AidList() {
		this.aids = new ArrayList<ContactlessParam>();
	}

	@Override
	public List<ContactlessParam> parse(String value) {
		// The list is emptied first, so entries from an earlier parse or from add are dropped; the
		// local list below shadows the field, and only this.aids is filled.
		aids.clear();
		BerTlvParser jpbocTlvParser = new BerTlvParser();
		byte[] data  = ByteUtil.hexToBytes(value);
		BerTlvs jpbocTlvTree = jpbocTlvParser.parse(data, 0, data.length);
		List<BerTlv> aids = (List) jpbocTlvTree.findAll(new BerTag(HexUtil.fromHex(TAG_AID)));
		for (int i = 0; i < aids.size(); i++) {
			ContactlessParam aid = new ContactlessParam(0);
			aid.parse((aids.get(i)).getHexValue());
			this.aids.add(aid);
		}
		return this.aids;
	}

	@Override
	public byte[] build() {
		// The builder writes into its own 102400-byte array (1024*100), and the entries go out in
		// list order.
		BerTlvBuilder jpbocTlvBuilder = new BerTlvBuilder((BerTag) null, new byte[1024*100], 0, 1024*100);
		for (int i = 0; i < aids.size(); i++){
			 jpbocTlvBuilder.addBerTlv(new BerTlv(new BerTag(HexUtil.fromHex(TAG_AID)), aids.get(i).build()));
		}
		return jpbocTlvBuilder.buildArray();
	}

	@Override
	public void clear(){
		aids.clear();
	}

	@Override
	public List<ContactlessParam> getItems() {
		// This is the live field list, the same object parse returns, so changes made through it
		// show up in build.
		return aids;
	}

	@Override
	public void add(ContactlessParam aid) {
		if (null == aid) {
			throw new NullPointerException();
		}
		aids.add(aid);
	}

    public int removeAid(ContactlessParam aid) {
	    if (aid == null) {
	        throw new NullPointerException();
        }
        // The first entry whose two fields both match, ignoring hex letter case, is removed and 0
        // returned; -1 means nothing matched.
        for (int i = 0; i < aids.size(); i++) {
            String distributorA = HexUtil.toHex(aid.getFieldOne());
            String distributorB = HexUtil.toHexString(aids.get(i).getFieldOne(), 0, (aids.get(i).getFieldOne()).length);
            if (distributorA.equalsIgnoreCase(distributorB)) {
                String atrA = HexUtil.toHexString(aid.getFieldTwo(), 0, aid.getFieldTwo().length);
                String atrB = HexUtil.toHexString(aids.get(i).getFieldTwo(), 0, (aids.get(i).getFieldTwo()).length);
                if (atrA.equalsIgnoreCase(atrB)) {
                    aids.remove(i);
                    return 0;
                }
            }
        }
        return -1;
    }

    public int addIfAbsent(ContactlessParam resultListener) {
        if (resultListener == null) {
            throw new NullPointerException();
        }
        // The new entry is appended only after a matching one was removed, so a match is replaced
        // and moves to the end; with no match nothing is added and -1 is returned.
        if(removeAid(resultListener) == 0) {
            add(resultListener);
            return 0;
        }
        return -1;
    }
}
