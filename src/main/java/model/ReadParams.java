package model;

import android.os.Bundle;
import android.os.Parcel;

/**
 * Parameters of a data read (pay service EMV API). Its values travel as a Bundle.
 */
public class ReadParams extends BundleParcelable {

    public ReadParams(Bundle values) {
        super(values);
    }

    protected ReadParams(Parcel in) {
        super(in);
    }

    public static final Creator<ReadParams> CREATOR = new Creator<ReadParams>() {
        @Override
        public ReadParams createFromParcel(Parcel in) {
            return new ReadParams(in);
        }

        @Override
        public ReadParams[] newArray(int size) {
            return new ReadParams[size];
        }
    };
}
