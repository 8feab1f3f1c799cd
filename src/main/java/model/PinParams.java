package model;

import android.os.Bundle;
import android.os.Parcel;

/**
 * Parameters of a PIN entry (pay service EMV API). Its values travel as a Bundle.
 */
public class PinParams extends BundleParcelable {

    public PinParams(Bundle values) {
        super(values);
    }

    protected PinParams(Parcel in) {
        super(in);
    }

    public static final Creator<PinParams> CREATOR = new Creator<PinParams>() {
        @Override
        public PinParams createFromParcel(Parcel in) {
            return new PinParams(in);
        }

        @Override
        public PinParams[] newArray(int size) {
            return new PinParams[size];
        }
    };
}
