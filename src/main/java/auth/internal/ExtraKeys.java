package auth.internal;

/**
 * Keys for extra data.
 */
@keep.Keep
public final class ExtraKeys {
    /**
     * Keys for auth extras.
     */
    @keep.Keep
    public interface AuthExtraKeys {
        /**
         * Key maps to the client package name.
         */
        @keep.Keep
        java.lang.String authPackageKey = "auth_package";
    }

    /**
     * Keys for listeners.
     */
    @keep.Keep
    public interface ListenerKeys {
        /**
         * Key maps to the listener.
         */
        @keep.Keep
        java.lang.String listenerKey = "listener";
    }

    /** Extra games keys */
    @keep.Keep
    public interface GamesExtraKeys {
        /**
         * Key maps to desired game package name.
         */
        @keep.Keep
        java.lang.String gamePackageNameKey = "com.google.android.gms.games.key.gamePackageName";

        /**
         * Key maps to desired locale.
         */
        @keep.Keep
        java.lang.String desiredLocaleKey = "com.google.android.gms.games.key.desiredLocale";

        /**
         * Key maps to popup window token.
         */
        @keep.Keep
        java.lang.String popupWindowTokenKey = "com.google.android.gms.games.key.popupWindowToken";

        /**
         * Key maps to the sign-in options.
         */
        @keep.Keep
        java.lang.String signInOptionsKey = "com.google.android.gms.games.key.signInOptions";
    }
}
