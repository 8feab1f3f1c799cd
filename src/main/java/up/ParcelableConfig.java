package up;

import android.os.Bundle;
import android.os.Parcel;

import model.BundleParcelable;

/**
 * A configuration record (pay service card reader API). Its values travel as a Bundle.
 */
public class ParcelableConfig extends BundleParcelable {

    public ParcelableConfig(Bundle values) {
        super(values);
    }

    protected ParcelableConfig(Parcel in) {
        super(in);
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
}
