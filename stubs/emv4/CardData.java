// Stand-in for the MoreFun YSDK EMV parcelable CardData (emv4, in the SDK com.morefun.yapi.emv): a card record of the EMV card list, carried as
// named values across the EMV handler binder.
package emv4;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class CardData implements Parcelable {
    public final Bundle values;

    public CardData() {
        this(new Bundle());
    }

    public CardData(Bundle values) {
        this.values = values;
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
            Bundle values = in.readBundle(CardData.class.getClassLoader());
            return new CardData(values == null ? new Bundle() : values);
        }

        @Override
        public CardData[] newArray(int size) {
            return new CardData[size];
        }
    };
}
