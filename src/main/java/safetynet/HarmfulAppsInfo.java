package safetynet;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.BaseParcelable;
import safeparcel.ParcelSpec;
import safeparcel.ParcelWriter;

/**
 * Scan summary. Field ids 2 to 5 must match HarmfulAppsInfoCreator, which reads the fields back by
 * id.
 */
@ParcelSpec.ClassSpec(creator = "HarmfulAppsInfoCreator")
@ParcelSpec.Reserved(1)
public final class HarmfulAppsInfo extends BaseParcelable {

    public static final Parcelable.Creator<HarmfulAppsInfo> CREATOR = new HarmfulAppsInfoCreator(0);
    @ParcelSpec.Field(id = 3)
    public final HarmfulAppsData[] harmfulApps;
    @ParcelSpec.Field(id = 5)
    public final boolean isScanComplete;
    @ParcelSpec.Field(id = 2)
    public final long timestamp;
    @ParcelSpec.Field(id = 4)
    public final int scanStatus;

    @ParcelSpec.Constructor
    public HarmfulAppsInfo(@ParcelSpec.Param(id = 2) long timestamp, @ParcelSpec.Param(id = 3) HarmfulAppsData[] harmfulAppsDataArr, @ParcelSpec.Param(id = 4) int scanStatus, @ParcelSpec.Param(id = 5) boolean isScanComplete) {
        super(0);
        this.timestamp = timestamp;
        this.harmfulApps = harmfulAppsDataArr;
        this.isScanComplete = isScanComplete;
        // the status is only kept for a completed scan
        if (isScanComplete) {
            this.scanStatus = scanStatus;
        } else {
            // -1 marks no status. For example, status 7 with isScanComplete false is stored as -1,
            // including when read back from a parcel.
            this.scanStatus = -1;
        }
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int start = ParcelWriter.beginObject(parcel, 20293);
        long timestamp = this.timestamp;
        ParcelWriter.writeHeader(parcel, 2, 8);
        parcel.writeLong(timestamp);
        ParcelWriter.writeTypedArray(parcel, 3, this.harmfulApps, i, false);
        int scanStatus = this.scanStatus;
        ParcelWriter.writeHeader(parcel, 4, 4);
        parcel.writeInt(scanStatus);
        boolean isScanComplete = this.isScanComplete;
        ParcelWriter.writeHeader(parcel, 5, 4);
        // The boolean travels as an int, 1 for true and 0 for false.
        parcel.writeInt(isScanComplete ? 1 : 0);
        ParcelWriter.finishObject(parcel, start);
    }
}
