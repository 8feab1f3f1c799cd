// Stand-in for the MoreFun YSDK EMV parcelable EmvConfig (emv4, in the SDK com.morefun.yapi.emv): the terminal's EMV kernel configuration, carried as
// named values across the EMV handler binder.
package emv4;

import android.os.Bundle;
import android.os.Parcel;

public class EmvConfig extends BundleValues {
    public EmvConfig() {
        this(new Bundle());
    }

    public EmvConfig(Bundle values) {
        super(values);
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
