package up;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A configuration record (pay service card reader API). Its values travel as a Bundle.
 */
public class ParcelableConfig implements Parcelable {

    private final Bundle values;

    public ParcelableConfig(Bundle values) {
        this.values = values;
    }

    protected ParcelableConfig(Parcel in) {
        this.values = in.readBundle(getClass().getClassLoader());
    }

    public Bundle getValues() {
        return values;
    }

    public static final Creator<ParcelableConfig> CREATOR = new Creator<ParcelableConfig>() {
        @Override
        public ParcelableConfig createFromParcel(Parcel in) {
            return new ParcelableConfig(in);
        }

        @Override
        public ParcelableConfig[] newArray(int size) {
            return new ParcelableConfig[size];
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
