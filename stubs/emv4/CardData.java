// Stand-in for the MoreFun YSDK EMV parcelable CardData (emv4, in the SDK com.morefun.yapi.emv): a card record of the EMV card list, carried as
// named values across the EMV handler binder.
package emv4;

import android.os.Bundle;
import android.os.Parcel;

public class CardData extends BundleValues {
    public CardData() {
        this(new Bundle());
    }

    public CardData(Bundle values) {
        super(values);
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
