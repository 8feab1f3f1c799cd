// Stand-in for the MoreFun YSDK EMV parcelable AidParams (emv4, in the SDK com.morefun.yapi.emv): the transaction parameters (amount, type, currency), carried as
// named values across the EMV handler binder.
package emv4;

import android.os.Bundle;
import android.os.Parcel;

public class AidParams extends BundleValues {
    public AidParams() {
        this(new Bundle());
    }

    public AidParams(Bundle values) {
        super(values);
    }

    public static final Creator<AidParams> CREATOR = new Creator<AidParams>() {
        @Override
        public AidParams createFromParcel(Parcel in) {
            Bundle values = in.readBundle(AidParams.class.getClassLoader());
            return new AidParams(values == null ? new Bundle() : values);
        }

        @Override
        public AidParams[] newArray(int size) {
            return new AidParams[size];
        }
    };
}
