/*
 * Contract for a list of items read from and written to one hex TLV block.
 */
package app.emv2;

import java.util.List;

public interface TlvCollection<T> {
   List<T> parse(String hex);

   void add(T item);

   byte[] build();

   void clear();

   List<T> getItems();
}
