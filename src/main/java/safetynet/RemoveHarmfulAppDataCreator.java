/*
 * Decodes RemoveHarmfulAppData from SafeParcel fields, keying on the id held in the low 16 bits of
 * each header.
 */
package safetynet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class RemoveHarmfulAppDataCreator implements Parcelable.Creator {
    public RemoveHarmfulAppDataCreator() {
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Missing fields default to index 0 and removeAll false, so an empty object decodes as
        // index 0 without remove-all.
        int appIndex = 0;
        boolean removeAll = false;
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            // Unknown ids are skipped by their encoded size, and a repeated id overwrites the
            // earlier value. ensureAtEnd then checks that the position matches the end offset.
            switch (65535 & readInt) {
                case 2:
                    appIndex = SafeParcelReader.readInt(parcel, readInt);
                    break;
                case 3:
                    removeAll = SafeParcelReader.readBoolean(parcel, readInt);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, readInt);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new RemoveHarmfulAppData(appIndex, removeAll);
    }

    @Override
    public final Object[] newArray(int i) {
        return new RemoveHarmfulAppData[i];
    }

    public RemoveHarmfulAppDataCreator(int i) {
    }
}
