package auth.internal;

/**
 * Parcelable request naming an account, a session id and an optional sign-in account hint.
 */
@safeparcel.SafeParcelable.Class(creator = "ResolveAccountRequestCreator")
public class ResolveAccountRequest extends safeparcel.AbstractSafeParcelable {
    public static final android.os.Parcelable.Creator<auth.internal.ResolveAccountRequest> CREATOR = new auth.internal.AuthAccountCreator(0);

    @safeparcel.SafeParcelable.Field(id = 2, getter = "getAccount")
    public final android.accounts.Account account;

    @safeparcel.SafeParcelable.VersionField(id = 1)
    public final int versionCode;

    @safeparcel.SafeParcelable.Field(getter = "getSessionId", id = 3)
    public final int sessionId;

    @safeparcel.SafeParcelable.Field(getter = "getSignInAccountHint", id = 4)
    public final com.google.android.gms.auth.api.signin.GoogleSignInAccount signInAccountHint;

    @safeparcel.SafeParcelable.Constructor
    public ResolveAccountRequest(@safeparcel.SafeParcelable.Param(id = 1) int versionCode, @safeparcel.SafeParcelable.Param(id = 2) android.accounts.Account account,
            @safeparcel.SafeParcelable.Param(id = 3) int sessionId,
            @safeparcel.SafeParcelable.Param(id = 4) com.google.android.gms.auth.api.signin.GoogleSignInAccount signInAccountHint) {
        super(0);
        this.versionCode = versionCode;
        this.account = account;
        this.sessionId = sessionId;
        this.signInAccountHint = signInAccountHint;
    }

    public ResolveAccountRequest(android.accounts.Account account, int sessionId,
            com.google.android.gms.auth.api.signin.GoogleSignInAccount signInAccountHint) {
        // Version code 2 is used for every request built through this constructor.
        this(2, account, sessionId, signInAccountHint);
    }

    @androidx.annotation.Nullable
    public com.google.android.gms.auth.api.signin.GoogleSignInAccount getSignInAccountHint() {
        return signInAccountHint;
    }

    public android.accounts.Account getAccount() {
        return account;
    }

    public int getSessionId() {
        return sessionId;
    }

    @java.lang.Override
    public void writeToParcel(android.os.Parcel out, int flags) {
        int start = safeparcel.SafeParcelWriter.beginObjectHeader(out, 20293);
        safeparcel.SafeParcelWriter.writeHeader(out, 1, 4);
        out.writeInt(versionCode);
        // Fields are written through the getters named in the Field annotations.
        safeparcel.SafeParcelWriter.writeParcelable(out, 2, getAccount(), flags, false);
        int localSessionId = getSessionId();
        // The session id is a primitive int, so it is always written as a size-4 header plus the
        // int and can never be omitted the way a null object field can.
        safeparcel.SafeParcelWriter.writeHeader(out, 3, 4);
        out.writeInt(localSessionId);
        safeparcel.SafeParcelWriter.writeParcelable(out, 4, getSignInAccountHint(), flags, false);
        safeparcel.SafeParcelWriter.finishObjectHeader(out, start);
    }

}
