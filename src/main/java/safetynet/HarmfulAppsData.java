package safetynet;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.BaseParcelable;
import safeparcel.ParcelSpec;
import safeparcel.ParcelWriter;

/**
 * Parcel form of one app entry. Field ids 2 to 4 must match HarmfulAppsDataCreator, which reads
 * the fields back by id.
 */
@ParcelSpec.ClassSpec(creator = "HarmfulAppsDataCreator")
@ParcelSpec.Reserved(1)
public class HarmfulAppsData extends BaseParcelable {

    public static final Parcelable.Creator<HarmfulAppsData> CREATOR = new HarmfulAppsDataCreator(0);

    @ParcelSpec.Field(id = 2)
    public final String packageName;

    @ParcelSpec.Field(id = 3)
    public final byte[] apkHash;

    @ParcelSpec.Field(id = 4)
    public final int threatType;

    @ParcelSpec.Constructor
    public HarmfulAppsData(@ParcelSpec.Param(id = 2) String packageName, @ParcelSpec.Param(id = 3) byte[] apkHash, @ParcelSpec.Param(id = 4) int threatType) {
        super(0);
        this.packageName = packageName;
        this.apkHash = apkHash;
        this.threatType = threatType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int start = ParcelWriter.beginObject(dest, 20293);
        ParcelWriter.writeString(dest, 2, this.packageName, false);
        ParcelWriter.writeByteArray(dest, 3, this.apkHash, false);
        // The int is written by hand after a 4-byte header, so the header and the value must stay
        // paired.
        ParcelWriter.writeHeader(dest, 4, 4);
        dest.writeInt(this.threatType);
        ParcelWriter.finishObject(dest, start);
    }
}
