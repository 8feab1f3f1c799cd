/*
 * Holds a bundle of extras and an array of features for a connection. writeToParcel stores them as
 * fields 1 and 2 of a length-prefixed parcel object, and ConnectionInfoCreator2 reads them back by
 * the same ids.
 */
package auth.internal;

@com.google.android.gms.common.internal.safeparcel.SafeParcelable.Class(creator = "ConnectionInfoCreator")
public final class ConnectionInfo extends com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable {
    public static final android.os.Parcelable.Creator<auth.internal.ConnectionInfo> CREATOR = new auth.internal.ConnectionInfoCreator2(0);

    /**
     * Leaves both fields null; they are public and mutable, so callers fill them in afterwards.
     */
    public ConnectionInfo() {
        super();
    }

    @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Field(id = 1)
    public android.os.Bundle extras;

    @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Field(id = 2)
    public com.google.android.gms.common.Feature[] endpoints;

    @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Constructor
    public ConnectionInfo(@com.google.android.gms.common.internal.safeparcel.SafeParcelable.Param(id = 1) android.os.Bundle extras,
            @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Param(id = 2) com.google.android.gms.common.Feature[] endpoints) {
        super();
        this.extras = extras;
        this.endpoints = endpoints;
    }

    @java.lang.Override
    public final void writeToParcel(android.os.Parcel out, int flags) {
        int start = com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.beginObjectHeader(out);
        // A null bundle or array is omitted because of the false flag, and the creator then passes
        // null to the constructor for that field.
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeBundle(out, 1, extras, false);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeTypedArray(out, 2, endpoints, flags, false);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.finishObjectHeader(out, start);
    }
}
