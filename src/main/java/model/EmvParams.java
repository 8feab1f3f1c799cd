package model;

import android.os.Bundle;
import android.os.Parcel;

/**
 * EMV kernel parameters (pay service EMV API). Its values travel as a Bundle.
 */
public class EmvParams extends BundleParcelable {

    public EmvParams(Bundle values) {
        super(values);
    }

    protected EmvParams(Parcel in) {
        super(in);
    }

    public static final Creator<EmvParams> CREATOR = new Creator<EmvParams>() {
        @Override
        public EmvParams createFromParcel(Parcel in) {
            return new EmvParams(in);
        }

        @Override
        public EmvParams[] newArray(int size) {
            return new EmvParams[size];
        }
    };
}
