// Stand-in for the Sunmi PIN pad parcelable CardData (pinpaddata, in the Sunmi pay SDK): the card data of a PIN pad command (PAN, amount, PIN lengths), carried as
// named values across the PIN pad binder (app.pinpad.IPinPadOpt).
package pinpaddata;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class CardData implements Parcelable {
    public Bundle values;

    public CardData() {
        this(new Bundle());
    }

    public CardData(Bundle values) {
        this.values = values;
    }

    /** Takes the values the other side wrote back. */
    public void readFromParcel(Parcel in) {
        Bundle read = in.readBundle(CardData.class.getClassLoader());
        values = read == null ? new Bundle() : read;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(values);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CardData> CREATOR = new Creator<CardData>() {
        @Override
        public CardData createFromParcel(Parcel in) {
            CardData data = new CardData();
            data.readFromParcel(in);
            return data;
        }

        @Override
        public CardData[] newArray(int size) {
            return new CardData[size];
        }
    };
}
