// Stand-in for the MoreFun YSDK EMV parcelable ResultListener (emv4, in the SDK com.morefun.yapi.emv): the terminal parameter set, carried as
// named values across the EMV handler binder.
package emv4;

import android.os.Bundle;
import android.os.Parcel;

public class ResultListener extends BundleValues {
    public ResultListener() {
        this(new Bundle());
    }

    public ResultListener(Bundle values) {
        super(values);
    }

    public static final Creator<ResultListener> CREATOR = new Creator<ResultListener>() {
        @Override
        public ResultListener createFromParcel(Parcel in) {
            Bundle values = in.readBundle(ResultListener.class.getClassLoader());
            return new ResultListener(values == null ? new Bundle() : values);
        }

        @Override
        public ResultListener[] newArray(int size) {
            return new ResultListener[size];
        }
    };
}
