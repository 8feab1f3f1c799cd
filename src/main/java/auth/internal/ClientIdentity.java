package auth.internal;

/**
 * Internal class to identify a client application.
 */
@androidx.annotation.Keep
@com.google.android.gms.common.internal.safeparcel.SafeParcelable.Class(creator = "ClientIdentityCreator")
public class ClientIdentity extends com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable {
    @androidx.annotation.Keep
    public static final android.os.Parcelable.Creator<auth.internal.ClientIdentity> CREATOR = new internal.ClientIdentityCreator(0);

    /**
     * A parcel lacking field 1 yields a uid of 0.
     */
    @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Field(id = 1, defaultValueUnchecked = "0")
    public final int uid;

    @androidx.annotation.Nullable
    @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Field(id = 2, defaultValueUnchecked = "null")
    public final java.lang.String packageName;

    @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Constructor
    public ClientIdentity(@com.google.android.gms.common.internal.safeparcel.SafeParcelable.Param(id = 1) int uid,
            @androidx.annotation.Nullable @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Param(id = 2) java.lang.String packageName) {
        super();
        this.uid = uid;
        this.packageName = packageName;
    }

    /**
     * Compares this {@code ClientIdentity} with the specified {@code Object} and
     * indicates if they are equal. Two objects of type {@code ClientIdentity} are equal if they have
     * the same uid and packageName.
     *
     * @param object The object to compare this {@code ClientIdentity} against.
     * @return {@code true} if the specified {@code ClientIdentity} and this
     * {@code ClientIdentity} represent the same values, {@code false} otherwise.
     */
    @java.lang.Override
    public boolean equals(java.lang.Object object) {
        if (object == this) {
            return true;
        }
        if (object == null || !(object instanceof auth.internal.ClientIdentity)) {
            return false;
        }
        auth.internal.ClientIdentity other = (auth.internal.ClientIdentity) object;
        // Both sides' packageName may be null.
        return (other.uid == this.uid)
                && auth.internal.ObjectUtils.equal(other.packageName, this.packageName);
    }

    /**
     * Only the uid is hashed. This stays consistent with equals, because equal identities share a
     * uid. Identities that differ only by package collide.
     */
    @java.lang.Override
    public int hashCode() {
        return uid;
    }

    @java.lang.Override
    public java.lang.String toString() {
        // For uid 10023 and a null packageName this gives "10023:null".
        return uid + ":" + packageName;
    }

    @java.lang.Override
    public void writeToParcel(android.os.Parcel out, int flags) {
        int start = com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.beginObjectHeader(out);
        // The uid is written as a size-4 header plus the raw int. The package name goes under id
        // 2.
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeInt(out, 1, uid);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeString(out, 2, packageName, false);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.finishObjectHeader(out, start);
    }


}
