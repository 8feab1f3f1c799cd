/*
 * Implementations fill their fields from hex TLV text and encode them back.
 */
package app.emv2;

public interface TlvCodec {
   void parse(String hex);

   byte[] build();
}
