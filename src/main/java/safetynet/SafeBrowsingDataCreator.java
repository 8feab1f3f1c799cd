/*
 * Reads and writes SafeBrowsingData in SafeParcel form. The static write is what
 * SafeBrowsingData.writeToParcel calls after any spill, so the field ids 2 to 6 used there must
 * match the cases in createFromParcel.
 */
package safetynet;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.google.android.gms.common.data.DataHolder;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class SafeBrowsingDataCreator implements Parcelable.Creator {
    public SafeBrowsingDataCreator() {
    }

    /**
     * Reads through the getters, so the descriptor sent is whatever writeToParcel left in place.
     * Null values for fields 2, 3, 4 and 6 are left out rather than written.
     */
    public static void write(SafeBrowsingData safeBrowsingData, Parcel parcel, int i) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 2, safeBrowsingData.getMetadata(), false);
        // Nested Parcelables receive the caller's flags, so the flag added during a spill reaches
        // both the DataHolder and the descriptor.
        SafeParcelWriter.writeParcelable(parcel, 3, safeBrowsingData.getBlacklistsDataHolder(), i, false);
        SafeParcelWriter.writeParcelable(parcel, 4, safeBrowsingData.getFileDescriptor(), i, false);
        long lastUpdateTimeMs = safeBrowsingData.getLastUpdateTimeMs();
        SafeParcelWriter.writeLong(parcel, 5, lastUpdateTimeMs);
        SafeParcelWriter.writeByteArray(parcel, 6, safeBrowsingData.getState(), false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        byte[] state = null;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Absent fields stay null or 0. A descriptor arrives only if the sender spilled contents
        // or already had one set.
        long lastUpdateTimeMs = 0;
        ParcelFileDescriptor parcelFileDescriptor = null;
        DataHolder dataHolder = null;
        String metadata = null;
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            switch (65535 & readInt) {
                case 2:
                    metadata = SafeParcelReader.createString(parcel, readInt);
                    break;
                case 3:
                    dataHolder = SafeParcelReader.createParcelable(parcel, readInt, DataHolder.CREATOR);
                    break;
                case 4:
                    // ParcelFileDescriptor.CREATOR rebuilds the descriptor, and
                    // SafeBrowsingData.readContents is what reads the spilled payload from it.
                    parcelFileDescriptor = SafeParcelReader.createParcelable(parcel, readInt, ParcelFileDescriptor.CREATOR);
                    break;
                case 5:
                    lastUpdateTimeMs = SafeParcelReader.readLong(parcel, readInt);
                    break;
                case 6:
                    state = SafeParcelReader.createByteArray(parcel, readInt);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, readInt);
                    break;
            }
        }
        // Throws if the fields did not end exactly at the object's end offset.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new SafeBrowsingData(metadata, dataHolder, parcelFileDescriptor, lastUpdateTimeMs, state);
    }

    @Override
    public final Object[] newArray(int i) {
        return new SafeBrowsingData[i];
    }

    public SafeBrowsingDataCreator(int i) {
    }
}
