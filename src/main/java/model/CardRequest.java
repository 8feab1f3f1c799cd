package model;

import android.os.Bundle;
import android.os.Parcel;

/**
 * Which cards an EMV card check looks for (pay service EMV API). Its values travel as a Bundle.
 */
public class CardRequest extends BundleParcelable {

    public CardRequest(Bundle values) {
        super(values);
    }

    protected CardRequest(Parcel in) {
        super(in);
    }

    public static final Creator<CardRequest> CREATOR = new Creator<CardRequest>() {
        @Override
        public CardRequest createFromParcel(Parcel in) {
            return new CardRequest(in);
        }

        @Override
        public CardRequest[] newArray(int size) {
            return new CardRequest[size];
        }
    };
}
