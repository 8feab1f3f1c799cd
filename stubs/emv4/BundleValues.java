// Stand-in base of the MoreFun YSDK EMV parcelables (emv4): named values carried as one Bundle across the EMV
// handler binder; each subclass adds its CREATOR.
package emv4;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public abstract class BundleValues implements Parcelable {
    public final Bundle values;

    protected BundleValues(Bundle values) {
        this.values = values;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(values);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
