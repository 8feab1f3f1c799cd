/*
 * Parcelable record of one flagged app: a package name, a hash byte array and an integer threat
 * type. They are written as SafeParcel fields 2, 3 and 4 and read back by HarmfulAppsDataCreator.
 */
package safetynet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

@SafeParcelable.Class(creator = "HarmfulAppsDataCreator")
@SafeParcelable.Reserved(1)
public class HarmfulAppsData extends AbstractSafeParcelable {

    public static final Parcelable.Creator<HarmfulAppsData> CREATOR = new HarmfulAppsDataCreator(0);

    @SafeParcelable.Field(id = 2)
    public final String packageName;

    @SafeParcelable.Field(id = 3)
    public final byte[] apkHash;

    @SafeParcelable.Field(id = 4)
    public final int threatType;

    @SafeParcelable.Constructor
    public HarmfulAppsData(@SafeParcelable.Param(id = 2) String packageName, @SafeParcelable.Param(id = 3) byte[] apkHash, @SafeParcelable.Param(id = 4) int threatType) {
        super();
        this.packageName = packageName;
        this.apkHash = apkHash;
        this.threatType = threatType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // These field ids must match the cases in HarmfulAppsDataCreator. A null name or hash is
        // left out of the parcel and comes back null, while threatType is always written, so a
        // value of 0 survives as 0.
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeString(dest, 2, this.packageName, false);
        SafeParcelWriter.writeByteArray(dest, 3, this.apkHash, false);
        SafeParcelWriter.writeInt(dest, 4, this.threatType);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
