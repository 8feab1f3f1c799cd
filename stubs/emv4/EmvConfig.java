// Stand-in for the MoreFun YSDK EMV parcelable EmvConfig (emv4, in the SDK com.morefun.yapi.emv): the terminal's EMV kernel configuration, carried as
// named values across the EMV handler binder.
package emv4;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class EmvConfig implements Parcelable {
    public final Bundle values;

    public EmvConfig() {
        this(new Bundle());
    }

    public EmvConfig(Bundle values) {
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

    public static final Creator<EmvConfig> CREATOR = new Creator<EmvConfig>() {
        @Override
        public EmvConfig createFromParcel(Parcel in) {
            Bundle values = in.readBundle(EmvConfig.class.getClassLoader());
            return new EmvConfig(values == null ? new Bundle() : values);
        }

        @Override
        public EmvConfig[] newArray(int size) {
            return new EmvConfig[size];
        }
    };
}
