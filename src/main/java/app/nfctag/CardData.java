package app.nfctag;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/** The card data that IndustryCardHandler.execute hands to the card service and reads back (in/out), carried as one bundle. */
public class CardData implements Parcelable {
    private Bundle values = new Bundle();

    public CardData() {
    }

    protected CardData(Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(Parcel in) {
        values = in.readBundle(CardData.class.getClassLoader());
    }

    public static final Creator<CardData> CREATOR = new Creator<CardData>() {
        @Override
        public CardData createFromParcel(Parcel in) {
            return new CardData(in);
        }

        @Override
        public CardData[] newArray(int size) {
            return new CardData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(values);
    }
}
