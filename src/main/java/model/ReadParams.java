package model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parameters of a data read (pay service EMV API). Its values travel as a Bundle.
 */
public class ReadParams implements Parcelable {

    private final Bundle values;

    public ReadParams(Bundle values) {
        this.values = values;
    }

    protected ReadParams(Parcel in) {
        this.values = in.readBundle(getClass().getClassLoader());
    }

    public Bundle getValues() {
        return values;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(values);
    }
}
