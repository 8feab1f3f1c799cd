package model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parameters of a PIN entry (pay service EMV API). Its values travel as a Bundle.
 */
public class PinParams implements Parcelable {

    private final Bundle values;

    public PinParams(Bundle values) {
        this.values = values;
    }

    protected PinParams(Parcel in) {
        this.values = in.readBundle(getClass().getClassLoader());
    }

    public Bundle getValues() {
        return values;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(values);
    }
}
