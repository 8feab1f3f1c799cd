/*
 * Parcelable summary of a harmful-apps scan: a timestamp, an array of HarmfulAppsData, a scan
 * status and a completion flag. The constructor is the only place scanStatus is set. writeToParcel
 * sends the stored values as fields 2 to 5, and HarmfulAppsInfoCreator passes them back through
 * the same constructor.
 */
package safetynet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

@SafeParcelable.Class(creator = "HarmfulAppsInfoCreator")
@SafeParcelable.Reserved(1)
public final class HarmfulAppsInfo extends AbstractSafeParcelable {

    public static final Parcelable.Creator<HarmfulAppsInfo> CREATOR = new HarmfulAppsInfoCreator(0);
    @SafeParcelable.Field(id = 3)
    public final HarmfulAppsData[] harmfulApps;
    @SafeParcelable.Field(id = 5)
    public final boolean isScanComplete;
    @SafeParcelable.Field(id = 2)
    public final long timestamp;
    @SafeParcelable.Field(id = 4)
    public final int scanStatus;

    @SafeParcelable.Constructor
    public HarmfulAppsInfo(@SafeParcelable.Param(id = 2) long timestamp, @SafeParcelable.Param(id = 3) HarmfulAppsData[] harmfulAppsDataArr, @SafeParcelable.Param(id = 4) int scanStatus, @SafeParcelable.Param(id = 5) boolean isScanComplete) {
        super();
        this.timestamp = timestamp;
        this.harmfulApps = harmfulAppsDataArr;
        this.isScanComplete = isScanComplete;
        // the status is only kept for a completed scan
        if (isScanComplete) {
            this.scanStatus = scanStatus;
        } else {
            // For example, a scanStatus of 4 with isScanComplete false is stored as -1. Because
            // the creator rebuilds through this constructor, a parcel round trip also keeps -1.
            this.scanStatus = -1;
        }
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        long timestamp = this.timestamp;
        SafeParcelWriter.writeLong(parcel, 2, timestamp);
        // Each element is written with its own writeToParcel and the caller's flags. A null array
        // is left out and reads back as null.
        SafeParcelWriter.writeTypedArray(parcel, 3, this.harmfulApps, i, false);
        int scanStatus = this.scanStatus;
        SafeParcelWriter.writeInt(parcel, 4, scanStatus);
        boolean isScanComplete = this.isScanComplete;
        SafeParcelWriter.writeBoolean(parcel, 5, isScanComplete);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
