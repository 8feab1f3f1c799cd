// Stand-in for the MoreFun YSDK EMV parcelable ResultListener (emv4, in the SDK com.morefun.yapi.emv): the terminal parameter set, carried as
// named values across the EMV handler binder.
package emv4;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class ResultListener implements Parcelable {
    public final Bundle values;

    public ResultListener() {
        this(new Bundle());
    }

    public ResultListener(Bundle values) {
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
