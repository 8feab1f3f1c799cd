/*
 * Byte-array card operations: reads by address or by range, writes, raw command exchange,
 * authentication, and version, counter and signature queries.
 */
package card2;

public interface CardOps {
  
  byte[] readCounter(byte address);
  
  byte[] fastRead(byte minAddress, byte maxAddress);
  
  byte[] getVersion();
  
  byte[] exchange(byte[] command);
  
  int authenticate(byte[] authData);
  
  byte[] readSignature();
  
  byte[] read(byte address);
  
  int write(byte address, byte[] writeData, boolean isCompatibility);
}
