/*
 * Holds a card number, three track strings and a holder name alongside three int fields, each with
 * a matching getter and setter and no checks of its own.
 */
package app.emv4;

public class CardData {
  
  /**
   * flags, readCount and status start at 0 and change only through their setters or direct field
   * writes.
   */
  public int flags;
  public int readCount;
  public String pan;
  public String track1;
  public String track2;
  public String track3;
  public String holderName;
  public int status;
  
  public CardData() {}
  
  /**
   * The argument is discarded; the result matches the no-argument constructor.
   */
  public CardData(int ignored) {}
  
  public int getFlags() {
    return flags;
  }
  
  public void setFlags(int flags) {
    this.flags = flags;
  }
  
  public void setPan(String pan) {
    this.pan = pan;
  }
  
  public int getReadCount() {
    return readCount;
  }
  
  public void setReadCount(int readCount) {
    this.readCount = readCount;
  }
  
  public void setTrack3(String track3) {
    this.track3 = track3;
  }
  
  public String getPan() {
    return pan;
  }
  
  public void setStatus(int status) {
    this.status = status;
  }
  
  public void setTrack1(String track1) {
    this.track1 = track1;
  }
  
  public String getTrack3() {
    return track3;
  }
  
  public void setTrack2(String track2) {
    this.track2 = track2;
  }
  
  public String getTrack1() {
    return track1;
  }
  
  public void setHolderName(String holderName) {
    this.holderName = holderName;
  }
  
  public int getStatus() {
    return status;
  }
  
  public String getTrack2() {
    return track2;
  }
  
  public String getHolderName() {
    return holderName;
  }
}
