package card;

import android.os.Bundle;
import android.os.Parcel;

import model.BundleParcelable;

/**
 * What a card read found (pay service card API). Its values travel as a Bundle.
 */
public class ReadCardResult extends BundleParcelable {

    public ReadCardResult(Bundle values) {
        super(values);
    }

    protected ReadCardResult(Parcel in) {
        super(in);
    }

    public static final Creator<ReadCardResult> CREATOR = new Creator<ReadCardResult>() {
        @Override
        public ReadCardResult createFromParcel(Parcel in) {
            return new ReadCardResult(in);
        }

        @Override
        public ReadCardResult[] newArray(int size) {
            return new ReadCardResult[size];
        }
    };
}
