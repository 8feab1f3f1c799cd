/*
 * Rebuilds AttestationData from a Parcel by walking SafeParcel field headers up to the object's
 * end offset.
 */
package safetynet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class AttestationDataCreator implements Parcelable.Creator {
    public AttestationDataCreator() {
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String jwsResult = null;
        // The low 16 bits of each header int are the field id. Only id 2 is read; every other id
        // is skipped by its encoded size, and a repeated id 2 overwrites the earlier string.
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            if ((65535 & readInt) != 2) {
                SafeParcelReader.skipUnknownField(parcel, readInt);
            } else {
                jwsResult = SafeParcelReader.createString(parcel, readInt);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new AttestationData(jwsResult);
    }

    @Override
    public final Object[] newArray(int i) {
        return new AttestationData[i];
    }

    public AttestationDataCreator(int i) {
    }
}
