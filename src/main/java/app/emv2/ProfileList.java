/*
 * Keeps an ordered list of ProfileEntry records and converts it to and from a flat TLV sequence in
 * which each entry is wrapped in its own 9F06 element. build nests each entry's build output as a
 * 9F06 value. parse finds every 9F06 element and decodes its value hex with ProfileEntry.parse.
 */
package app.emv2;

import app.util.ByteUtil;
import app.util.HexUtil;
import com.payneteasy.tlv.BerTlvBuilder;
import com.payneteasy.tlv.BerTlv;
import com.payneteasy.tlv.BerTlvParser;
import com.payneteasy.tlv.BerTag;
import com.payneteasy.tlv.BerTlvs;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProfileList implements Serializable, TlvCollection
{
    public List<ProfileEntry> profiles = new ArrayList<>();

    public static final long serialVersionUID = 1l;

    public final static String tagProfile = "9F06";

    @Override
    public List<ProfileEntry> parse(String hexString)
    {
        // Clearing first makes parse replace the list rather than append to it.
        profiles.clear();
        BerTlvParser parser = new BerTlvParser();
        byte[] b = ByteUtil.fromHexString(hexString);

        BerTlvs tree = parser.parse(b, 0, b.length);

        List<BerTlv> list = tree.findAll(new BerTag(HexUtil.hexToBytes(tagProfile)));

        for (BerTlv element : list)
        {
            ProfileEntry entry = new ProfileEntry();
            entry.parse(element.getHexValue());
            profiles.add(entry);
        }

        return profiles;
    }

    @Override
    public void add(Object object)
    {
        // Anything other than a ProfileEntry fails the cast with ClassCastException; a null passes
        // the cast and is then refused by the typed overload.
        add((ProfileEntry) object);
    }

    public int indexOf(Object object)
    {
        return indexOfEntry((ProfileEntry) object);
    }

    @Override
    public byte[] build()
    {
        BerTlvBuilder builder = new BerTlvBuilder((BerTag) null);

        for (int i = 0; i < profiles.size(); i++)
        {
            builder.addBerTlv(new BerTlv(new BerTag(HexUtil.hexToBytes(tagProfile)), profiles.get(i).build()));
        }

        return builder.buildArray();
    }

    public int remove(Object object)
    {
        return removeEntry((ProfileEntry) object);
    }

    @Override
    public void clear()
    {

    }

    @Override
    public List<ProfileEntry> getItems()
    {
        // Returns the live list, so changes made by callers affect the next build.
        return profiles;
    }

    public void add(ProfileEntry entry)
    {
        // Null is refused here, before it can reach build.
        if (entry == null) throw new NullPointerException();
        profiles.add(entry);
    }

    public int indexOfEntry(ProfileEntry entry)
    {
        if (entry == null) throw new NullPointerException();
        return profiles.indexOf(entry);
    }

    public int removeEntry(ProfileEntry scheme)
    {
        if (scheme == null) throw new NullPointerException();
        indexOfEntry(scheme);
        return -1;
    }
}
