/*
 * Carries one attestation result string across a Parcel in SafeParcel form. writeToParcel writes
 * it as field 2 inside an object header, and AttestationDataCreator reads it back into a new
 * instance.
 */
package safetynet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

@SafeParcelable.Class(creator = "AttestationDataCreator")
@SafeParcelable.Reserved(1)
public final class AttestationData extends AbstractSafeParcelable {

    public static final Parcelable.Creator<AttestationData> CREATOR = new AttestationDataCreator(0);
    @SafeParcelable.Field(getter = "getJwsResult", id = 2)
    public final String jwsResult;

    @SafeParcelable.Constructor
    public AttestationData(@SafeParcelable.Param(id = 2) String jwsResult) {
        super();
        this.jwsResult = jwsResult;
    }

    public final String getJwsResult() {
        return this.jwsResult;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // finishObjectHeader needs the start position to fill in the object's length. A null
        // result is left out of the parcel because writeNull is false, so it reads back as null.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 2, getJwsResult(), false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
