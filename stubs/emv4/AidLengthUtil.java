// Stand-in for the MoreFun YSDK EMV parcelable AidLengthUtil (emv4, in the SDK com.morefun.yapi.emv): an application (AID) parameter set, carried as
// named values across the EMV handler binder.
package emv4;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class AidLengthUtil implements Parcelable {
    public final Bundle values;

    public AidLengthUtil() {
        this(new Bundle());
    }

    public AidLengthUtil(Bundle values) {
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

    public static final Creator<AidLengthUtil> CREATOR = new Creator<AidLengthUtil>() {
        @Override
        public AidLengthUtil createFromParcel(Parcel in) {
            Bundle values = in.readBundle(AidLengthUtil.class.getClassLoader());
            return new AidLengthUtil(values == null ? new Bundle() : values);
        }

        @Override
        public AidLengthUtil[] newArray(int size) {
            return new AidLengthUtil[size];
        }
    };
}
