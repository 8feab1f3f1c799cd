/*
 * Carries the optional transaction type and PIN length limit that readCardWithPin reads. A null
 * transType makes the read fall back to a sale.
 */
package bluetooth.session;

import app.qrcode.PosConstants;

public class TransactionInfo
{
  /**
   * Starts at 6; a value of 0 makes readCardWithPin use its own limit of 12.
   */
  public byte pinMaxLength = 6;
  public PosConstants.TransactionType transType;
  
  public byte getPinMaxLength()
  {
    return this.pinMaxLength;
  }
  
  public void setPinMaxLength(byte pinMaxLength)
  {
    this.pinMaxLength = pinMaxLength;
  }
  
  public void setTransType(PosConstants.TransactionType transactionType)
  {
    this.transType = transactionType;
  }
  
  public PosConstants.TransactionType getTransType()
  {
    return this.transType;
  }
  
  public TransactionInfo(){}
  
  public TransactionInfo(PosConstants.TransactionType transType, byte pinMaxLength)
  {
    this.transType = transType;
    this.pinMaxLength = pinMaxLength;
  }
}
