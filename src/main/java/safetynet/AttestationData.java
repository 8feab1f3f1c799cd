package safetynet;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.BaseParcelable;
import safeparcel.ParcelSpec;
import safeparcel.ParcelWriter;

/**
 * Carries one JWS result string as field 2. AttestationDataCreator reads it back by that id, so
 * the id must not change.
 */
@ParcelSpec.ClassSpec(creator = "AttestationDataCreator")
@ParcelSpec.Reserved(1)
public final class AttestationData extends BaseParcelable {

    public static final Parcelable.Creator<AttestationData> CREATOR = new AttestationDataCreator(0);
    @ParcelSpec.Field(getter = "getJwsResult", id = 2)
    public final String jwsResult;

    @ParcelSpec.Constructor
    public AttestationData(@ParcelSpec.Param(id = 2) String jwsResult) {
        super(0);
        this.jwsResult = jwsResult;
    }

    public final String getJwsResult() {
        return this.jwsResult;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int start = ParcelWriter.beginObject(parcel, 20293);
        // Written through the getter named in the field spec.
        ParcelWriter.writeString(parcel, 2, getJwsResult(), false);
        ParcelWriter.finishObject(parcel, start);
    }
}
