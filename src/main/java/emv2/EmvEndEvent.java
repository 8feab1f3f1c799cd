/*
 * Parses an event string of four '&&'-separated fields into a decimal inner code, a hexadecimal
 * error code, a status text and hex-decoded extra bytes, and prints them back for logging.
 */
package emv2;

import android.text.TextUtils;

import app.util.HexUtil;

public class EmvEndEvent {
   public int innerCode;
   public int errorCode;
   public String emvStatus;
   public byte[] extraData;

   public EmvEndEvent(String data) throws Exception {
      if(TextUtils.isEmpty(data)) {
         throw new IllegalArgumentException("error emv event data, it is empty, please double check it");
      } else {
         // String.split drops trailing empty fields, so "5&&1A&&OK&&" yields three parts and is
         // rejected. "5&&1A&&OK&&0102" gives innerCode 5, errorCode 26 and emvStatus "OK";
         // non-numeric codes throw NumberFormatException.
         String[] parts = data.split("&&");
         if(parts.length != 4) {
            throw new IllegalArgumentException("error emv event data, data format is wrong, please double check it");
         } else {
            this.innerCode = Integer.parseInt(parts[0]);
            this.errorCode = Integer.parseInt(parts[1], 16);
            this.emvStatus = parts[2];
            this.extraData = HexUtil.hexToBytes(parts[3]);
         }
      }
   }

   public String getEmvStatus() {
      return this.emvStatus;
   }

   public int getErrorCode() {
      return this.errorCode;
   }

   public byte[] getExtraData() {
      return this.extraData;
   }

   public int getInnerCode() {
      return this.innerCode;
   }

   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("EmvEndEvent{innerCode=");
      // innerCode is shown in uppercase hex although it was parsed as decimal, so 26 prints as 1A,
      // while errorCode prints in decimal.
      builder.append(Integer.toHexString(this.innerCode).toUpperCase());
      builder.append(", errorCode=");
      builder.append(this.errorCode);
      builder.append(", emvStatus=\'");
      builder.append(this.emvStatus);
      builder.append('\'');
      builder.append(", extraData=");
      builder.append(HexUtil.bytesToHex(this.extraData));
      builder.append('}');
      return builder.toString();
   }
}
