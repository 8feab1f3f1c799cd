// Stand-in for the MoreFun YSDK EMV parcelable KeyParams2 (emv4, in the SDK com.morefun.yapi.emv): a CA public key (RID, index, modulus, exponent), carried as
// named values across the EMV handler binder.
package emv4;

import android.os.Bundle;
import android.os.Parcel;

public class KeyParams2 extends BundleValues {
    public KeyParams2() {
        this(new Bundle());
    }

    public KeyParams2(Bundle values) {
        super(values);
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
