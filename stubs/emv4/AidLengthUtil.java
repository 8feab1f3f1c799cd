// Stand-in for the MoreFun YSDK EMV parcelable AidLengthUtil (emv4, in the SDK com.morefun.yapi.emv): an application (AID) parameter set, carried as
// named values across the EMV handler binder.
package emv4;

import android.os.Bundle;
import android.os.Parcel;

public class AidLengthUtil extends BundleValues {
    public AidLengthUtil() {
        this(new Bundle());
    }

    public AidLengthUtil(Bundle values) {
        super(values);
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
