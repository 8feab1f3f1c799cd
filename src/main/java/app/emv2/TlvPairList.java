/*
 * Keeps an ordered list of TlvPair items and encodes each one as the value of its own 9F06
 * element, so the output is a run of 9F06 wrappers around pair encodings. parse clears the list,
 * then builds one TlvPair for each 9F06 element the parser finds, in the order it returns them.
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
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class TlvPairList implements Serializable, TlvCollection {
   public static final long serialVersionUID = 1L;
   public static final String LIST_TAG = "9F06";
   /**
    * Public, and returned as the same object by both parse and getItems, so any changes a caller
    * makes to the returned list change this one.
    */
   public List<TlvPair> items = new ArrayList();

   @Override
   public List<TlvPair> parse(String hex) {
      this.items.clear();
      BerTlvParser parser = new BerTlvParser();
      byte[] data = ByteUtil.hexToBytes(hex);
      BerTlvs tree = parser.parse(data, 0, data.length);
      List elements = tree.findAll(new BerTag(HexUtil.toBytes("9F06")));
      Iterator iterator = elements.iterator();

      while(iterator.hasNext()) {
         BerTlv element = (BerTlv)iterator.next();
         TlvPair pair = new TlvPair(0);
         pair.parse(element.getHexValue());
         this.items.add(pair);
      }

      return this.items;
   }

   /**
    * Raw-typed interface method: the cast makes any non-TlvPair argument throw ClassCastException,
    * and the overload it calls rejects null.
    */
   @Override
   public void add(Object item) {
      this.add((TlvPair)item);
   }

   /**
    * Runs the null check through indexOfPair, then returns -1 whatever the item.
    */
   public int indexOf(Object item) {
      this.indexOfPair((TlvPair)item);
      return -1;
   }

   /**
    * Delegates to lastIndexOfPair, which returns indexOfPair's -1.
    */
   public int lastIndexOf(Object item) {
      return this.lastIndexOfPair((TlvPair)item);
   }

   @Override
   public void clear() {
      this.items.clear();
   }

   @Override
   public List<TlvPair> getItems() {
      return this.items;
   }

   public void add(TlvPair pair) {
      Objects.requireNonNull(pair);
      this.items.add(pair);
   }

   // Lookup is not supported; always answers -1.
   public int indexOfPair(TlvPair pair) {
      Objects.requireNonNull(pair);
      return -1;
   }

   public int lastIndexOfPair(TlvPair pair) {
      Objects.requireNonNull(pair);
      return this.indexOfPair(pair);
   }

   @Override
   public byte[] build() {
      BerTlvBuilder builder = new BerTlvBuilder((BerTag)null);

      for(int index = 0; index < this.items.size(); ++index) {
         BerTlv element = new BerTlv(new BerTag(HexUtil.toBytes("9F06")), this.items.get(index).build());
         builder.addBerTlv(element);
      }

      return builder.buildArray();
   }
}
