package model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * EMV kernel parameters (pay service EMV API). Its values travel as a Bundle.
 */
public class EmvParams implements Parcelable {

    private final Bundle values;

    public EmvParams(Bundle values) {
        this.values = values;
    }

    protected EmvParams(Parcel in) {
        this.values = in.readBundle(getClass().getClassLoader());
    }

    public Bundle getValues() {
        return values;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(values);
    }
}
