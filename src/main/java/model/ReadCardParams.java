package model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parameters of a card read (pay service EMV API). Its values travel as a Bundle.
 */
public class ReadCardParams implements Parcelable {

    private final Bundle values;

    public ReadCardParams(Bundle values) {
        this.values = values;
    }

    protected ReadCardParams(Parcel in) {
        this.values = in.readBundle(getClass().getClassLoader());
    }

    public Bundle getValues() {
        return values;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(values);
    }
}
