/*
 * Rebuilds a BinderWrapper by reading one strong binder at the parcel's current position, with no
 * field header around it. The int constructor ignores its argument.
 */
package auth.internal;

public final class BinderWrapperCreator implements android.os.Parcelable.Creator<com.google.android.gms.common.internal.BinderWrapper> {
    public BinderWrapperCreator() {
    }

    @java.lang.Override
    public final com.google.android.gms.common.internal.BinderWrapper createFromParcel(android.os.Parcel parcel) {
        return new com.google.android.gms.common.internal.BinderWrapper(parcel.readStrongBinder());
    }

    @java.lang.Override
    public final com.google.android.gms.common.internal.BinderWrapper[] newArray(int size) {
        return new com.google.android.gms.common.internal.BinderWrapper[size];
    }

    public BinderWrapperCreator(int i) {
    }
}
