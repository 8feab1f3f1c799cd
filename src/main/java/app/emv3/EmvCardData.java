/*
 * Keeps a card response parsed as BER-TLV, plus state flags for a transaction. load or loadPair
 * must run first: until then both lookups return null. Afterwards they find a tag given as hex
 * text, log it, and return its value as bytes or as hex text, or null if the tag is absent.
 */
package app.emv3;

import logging.Logger;
import app.util.HexUtil;
import com.payneteasy.tlv.BerTlvBuilder;
import com.payneteasy.tlv.BerTlv;
import com.payneteasy.tlv.BerTlvParser;
import com.payneteasy.tlv.BerTag;
import com.payneteasy.tlv.BerTlvs;
import app.util.ByteUtil;

public class EmvCardData
{
  public BerTlvs parser;
  public OutcomeParameters outcome;
  public boolean active;
  /**
   * active starts false by Java default; ready and done start false explicitly.
   */
  public boolean ready = false;
  public boolean done = false;

  public byte[] getTagValue(String tag)
  {
	  if (parser != null) {
		  BerTlv node = parser.find(new BerTag(com.payneteasy.tlv.HexUtil.parseHex(tag)));
		  if (node != null)
			  Logger.debug(getClass(), "BerTlv{theTag=" + node.getTag() + ", theValue=" + node.getHexValue() + "}");
		  if (node != null)
			  return node.getBytesValue();
	  }
    return null;
  }

  public String getTagText(String tag)
  {
    if (parser != null) {
    	
    		BerTlv node = parser.find(new BerTag(com.payneteasy.tlv.HexUtil.parseHex(tag)));
			if (node != null)
			{
				Logger.debug(getClass(), "BerTlv{theTag=" + node.getTag() + ", theValue=" + node.getHexValue() + "}");
				// Converts the whole value, from offset 0 to its length, into hex text.
				return ByteUtil.toHexString(node.getBytesValue(), 0, node.getBytesValue().length);
			}
    		
    }
    return null;
  }

  /**
   * A non-static inner class, so each TagValue needs an enclosing EmvCardData instance to be
   * created.
   */
  public class TagValue
  {
    public short tag;
    public byte [] value;

    public TagValue(short tag, byte [] value)
    {
      this.tag = tag;
      this.value = value;
    }
  }

  public OutcomeParameters getOutcome()
  {
	  return outcome;
  }


  public boolean getDone()
  {
    return done;
  }

  public boolean getActive()
  {
	return active;
  }

  public boolean getReady()
  {
    return ready;
  }

  public void load(byte[] data)
  {
    // Each load clears done and replaces the previous tree; data must not be null, since its
    // length is read.
    done = false;
    parser = new BerTlvParser().parse(data, 0, data.length);
    // The built 9F71 element is not kept.
    new BerTlvBuilder((BerTag) null)
            .addBytes(new BerTag(HexUtil.parseHex("9F71")), data, 0, data.length);
  }


  public void setActive(boolean active) {
	this.active = active;
  }


  public void setOutcome(OutcomeParameters outcomeParameters) {
	this.outcome = outcomeParameters;
  }


  public void loadPair(byte[] data, byte[] data_9f71)
  {
    done = false;
    parser = new BerTlvParser().parse(data, 0, data.length);
  }

  public void setReady(boolean ready)
  {
    this.ready = ready;
  }
}
