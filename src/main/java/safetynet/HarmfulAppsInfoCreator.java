package safetynet;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.ParcelReader;

public final class HarmfulAppsInfoCreator implements Parcelable.Creator {
    public HarmfulAppsInfoCreator() {
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        long timestamp = 0;
        boolean isScanComplete = false;
        HarmfulAppsData[] harmfulAppsDataArr = null;
        int end = ParcelReader.readObjectEnd(parcel);
        int scanStatus = 0;
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            // The low 16 bits select the field, and unknown ids are skipped.
            switch (65535 & readInt) {
                case 2:
                    timestamp = ParcelReader.readLong(parcel, readInt);
                    break;
                case 3:
                    harmfulAppsDataArr = ParcelReader.readTypedArray(parcel, readInt, HarmfulAppsData.CREATOR);
                    break;
                case 4:
                    scanStatus = ParcelReader.readInt(parcel, readInt);
                    break;
                case 5:
                    isScanComplete = ParcelReader.readBoolean(parcel, readInt);
                    break;
                default:
                    ParcelReader.skipField(parcel, readInt);
                    break;
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        return new HarmfulAppsInfo(timestamp, harmfulAppsDataArr, scanStatus, isScanComplete);
    }

    @Override
    public final Object[] newArray(int i) {
        return new HarmfulAppsInfo[i];
    }

    public HarmfulAppsInfoCreator(int i) {
    }
}
