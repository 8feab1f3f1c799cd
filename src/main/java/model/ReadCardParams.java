package model;

import android.os.Bundle;
import android.os.Parcel;

/**
 * Parameters of a card read (pay service EMV API). Its values travel as a Bundle.
 */
public class ReadCardParams extends BundleParcelable {

    public ReadCardParams(Bundle values) {
        super(values);
    }

    protected ReadCardParams(Parcel in) {
        super(in);
    }

    public static final Creator<ReadCardParams> CREATOR = new Creator<ReadCardParams>() {
        @Override
        public ReadCardParams createFromParcel(Parcel in) {
            return new ReadCardParams(in);
        }

        @Override
        public ReadCardParams[] newArray(int size) {
            return new ReadCardParams[size];
        }
    };
}
