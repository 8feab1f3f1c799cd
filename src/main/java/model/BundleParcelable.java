package model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A pay service API type whose values travel as one Bundle; each subclass adds its CREATOR.
 */
public abstract class BundleParcelable implements Parcelable {

    private final Bundle values;

    protected BundleParcelable(Bundle values) {
        this.values = values;
    }

    protected BundleParcelable(Parcel in) {
        this.values = in.readBundle(getClass().getClassLoader());
    }

    public Bundle getValues() {
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(values);
    }
}
