/*
 * Takes the three magnetic-stripe track arrays from a result Bundle and derives a card number and
 * a four-byte expiry date from them. The constructor tries track 2 first, then track 3, then track
 * 1, and runs each later parser only while the card number or the expiry is still missing. Each
 * parser scans the raw bytes for its separator character and copies slices. parseTrack3 never sets
 * an expiry, so a card number found in track 3 still leads to parseTrack1, which can replace it.
 */
package emv2;

import android.os.Bundle;
import android.util.Log;

import java.util.Arrays;

public class TrackData2 {
   public static final String TAG = "CommonTrackData";
   public byte[] track1;
   public byte[] track2;
   public byte[] track3;
   public byte[] cardNo;
   public byte[] expiryDate;

   public TrackData2(Bundle bundle) {
      this.track1 = bundle.getByteArray("RESULT_MAG_FIRST_TRACK");
      this.track2 = bundle.getByteArray("RESULT_MAG_SECOND_TRACK");
      this.track3 = bundle.getByteArray("RESULT_MAG_THIRD_TRACK");
      this.parseTrack2();
      if(this.cardNo == null || this.expiryDate == null) {
         this.parseTrack3();
      }

      if(this.cardNo == null || this.expiryDate == null) {
         this.parseTrack1();
      }

   }

   public byte[] getCardNo() {
      return this.cardNo;
   }

   public byte[] getExpiryDate() {
      return this.expiryDate;
   }

   public byte[] getTrack1() {
      return this.track1;
   }

   public byte[] getTrack2() {
      return this.track2;
   }

   public byte[] getTrack3() {
      return this.track3;
   }

   public final void parseTrack1() {
      byte[] track = this.track1;
      if(track != null && track.length != 0) {
         int length = track.length;
         int nameEnd = 0;
         int panEnd = 0;

         // The first '^' ends the card number, which follows the format code
         while(true) {
            if(panEnd >= length) {
               // Finding no '^' resets panEnd to 0, which the next check treats the same as a '^'
               // at index 0: no fields are set.
               panEnd = 0;
               break;
            }

            if(this.track1[panEnd] == 94) {
               break;
            }

            ++panEnd;
         }

         if(panEnd == 0) {
            return;
         }

         // Index 1 skips the format-code byte, so "B4111^NAME^2512..." gives the card number
         // "4111".
         this.cardNo = Arrays.copyOfRange(this.track1, 1, panEnd);

         // The second '^' ends the name; the expiry date follows it
         for(int pos = panEnd + 1; pos < length; ++pos) {
            if(this.track1[pos] == 94) {
               nameEnd = pos;
               break;
            }
         }

         if(nameEnd == 0) {
            return;
         }

         // The expiry is the four bytes after the second '^', "2512" in the example, copied only
         // if all four are present.
         if(this.track1.length >= nameEnd + 5) {
            this.expiryDate = Arrays.copyOfRange(this.track1, nameEnd + 1, nameEnd + 5);
         }
      } else {
         Log.e("CommonTrackData", "setCardInfoFromTrack1: track1 is null");
      }

   }

   public final void parseTrack2() {
      byte[] track = this.track2;
      if(track != null && track.length != 0) {
         int length = track.length;
         int separator = 0;

         // The card number ends at the first '=' or 'D' separator
         while(true) {
            if(separator >= length) {
               separator = 0;
               break;
            }

            byte value = this.track2[separator];
            if(value == 61 || value == 68) {
               break;
            }

            ++separator;
         }

         if(separator != 0) {
            this.cardNo = Arrays.copyOfRange(this.track2, 0, separator);
            byte[] data = this.track2;
            // With "4111=2512..." the separator is at 4, giving the card number "4111" and the
            // expiry "2512"; fewer than four bytes after the separator leave expiryDate null.
            if(data.length >= separator + 5) {
               this.expiryDate = Arrays.copyOfRange(data, separator + 1, separator + 5);
            }
         }
      } else {
         Log.e("CommonTrackData", "getCardNoFromTrack2: track2 is null");
      }

   }

   public final void parseTrack3() {
      byte[] track = this.track3;
      if(track != null && track.length != 0) {
         int length = track.length;
         int separator = 0;

         // The card number starts after the two-digit format code and ends at '='
         for(int pos = 0; pos < length; ++pos) {
            if(this.track3[pos] == 61) {
               separator = pos;
               break;
            }
         }

         if(separator != 0) {
            this.cardNo = Arrays.copyOfRange(this.track3, 2, separator);
         }
      } else {
         Log.e("CommonTrackData", "setCardInfoFromTrack3: track3 is null");
      }

   }
}
