package card;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a card read found (pay service card API). Its values travel as a Bundle.
 */
public class ReadCardResult implements Parcelable {

    private final Bundle values;

    public ReadCardResult(Bundle values) {
        this.values = values;
    }

    protected ReadCardResult(Parcel in) {
        this.values = in.readBundle(getClass().getClassLoader());
    }

    public Bundle getValues() {
        return values;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(values);
    }
}
