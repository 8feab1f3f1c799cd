// Stand-in for the MoreFun YSDK EMV parcelable KeyParams2 (emv4, in the SDK com.morefun.yapi.emv): a CA public key (RID, index, modulus, exponent), carried as
// named values across the EMV handler binder.
package emv4;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class KeyParams2 implements Parcelable {
    public final Bundle values;

    public KeyParams2() {
        this(new Bundle());
    }

    public KeyParams2(Bundle values) {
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

    public static final Creator<KeyParams2> CREATOR = new Creator<KeyParams2>() {
        @Override
        public KeyParams2 createFromParcel(Parcel in) {
            Bundle values = in.readBundle(KeyParams2.class.getClassLoader());
            return new KeyParams2(values == null ? new Bundle() : values);
        }

        @Override
        public KeyParams2[] newArray(int size) {
            return new KeyParams2[size];
        }
    };
}
