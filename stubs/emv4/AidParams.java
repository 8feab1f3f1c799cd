// Stand-in for the MoreFun YSDK EMV parcelable AidParams (emv4, in the SDK com.morefun.yapi.emv): the transaction parameters (amount, type, currency), carried as
// named values across the EMV handler binder.
package emv4;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class AidParams implements Parcelable {
    public final Bundle values;

    public AidParams() {
        this(new Bundle());
    }

    public AidParams(Bundle values) {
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
