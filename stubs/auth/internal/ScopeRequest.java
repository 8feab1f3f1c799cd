// Stand-in for Play services' SignInButtonConfig (internal to play-services-base, served only under an obfuscated
// name): the version, button size, colour scheme and scopes that AuthScopeCreator reads from a parcel.
package auth.internal;

import com.google.android.gms.common.api.Scope;

public final class ScopeRequest {

    public final int versionCode;
    public final int buttonSize;
    public final int colorScheme;
    public final Scope[] scopes;

    public ScopeRequest(int versionCode, int buttonSize, int colorScheme, Scope[] scopes) {
        this.versionCode = versionCode;
        this.buttonSize = buttonSize;
        this.colorScheme = colorScheme;
        this.scopes = scopes;
    }
}
