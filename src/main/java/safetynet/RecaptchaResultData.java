/*
 * Carries one token string across a Parcel in SafeParcel form. writeToParcel writes it through its
 * getter as field 2 inside an object header, and RecaptchaResultDataCreator reads it back into a
 * new instance.
 */
package safetynet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

@SafeParcelable.Class(creator = "RecaptchaResultDataCreator")
@SafeParcelable.Reserved(1)
public final class RecaptchaResultData extends AbstractSafeParcelable {

    public static final Parcelable.Creator<RecaptchaResultData> CREATOR = new RecaptchaResultDataCreator(0);
    @SafeParcelable.Field(getter = "getTokenResult", id = 2)
    public final String tokenResult;

    @SafeParcelable.Constructor
    public RecaptchaResultData(@SafeParcelable.Param(id = 2) String tokenResult) {
        super();
        this.tokenResult = tokenResult;
    }

    public final String getTokenResult() {
        return this.tokenResult;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // finishObjectHeader uses the start position to fill in the object's length. A null token
        // is left out of the parcel because writeNull is false, so the reader leaves it null.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 2, getTokenResult(), false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
