/*
 * Decodes HarmfulAppsInfo from SafeParcel fields 2 to 5 and rebuilds it through the public
 * constructor, so that constructor's scan-status rule also applies to decoded data.
 */
package safetynet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class HarmfulAppsInfoCreator implements Parcelable.Creator {
    public HarmfulAppsInfoCreator() {
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Absent fields default to 0, false, null and 0. A missing completion flag therefore turns
        // any status that was read into -1 once the constructor runs.
        long timestamp = 0;
        boolean isScanComplete = false;
        HarmfulAppsData[] harmfulAppsDataArr = null;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int scanStatus = 0;
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            switch (65535 & readInt) {
                case 2:
                    timestamp = SafeParcelReader.readLong(parcel, readInt);
                    break;
                case 3:
                    // The array is rebuilt element by element with HarmfulAppsData.CREATOR, so the
                    // element layout must match HarmfulAppsDataCreator.
                    harmfulAppsDataArr = SafeParcelReader.createTypedArray(parcel, readInt, HarmfulAppsData.CREATOR);
                    break;
                case 4:
                    scanStatus = SafeParcelReader.readInt(parcel, readInt);
                    break;
                case 5:
                    isScanComplete = SafeParcelReader.readBoolean(parcel, readInt);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, readInt);
                    break;
            }
        }
        // Throws if the fields did not end exactly at the object's end offset.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new HarmfulAppsInfo(timestamp, harmfulAppsDataArr, scanStatus, isScanComplete);
    }

    @Override
    public final Object[] newArray(int i) {
        return new HarmfulAppsInfo[i];
    }

    public HarmfulAppsInfoCreator(int i) {
    }
}
