package auth.internal;

/**
 * Keys for extra data.
 */
@androidx.annotation.Keep
public final class ExtraKeys {
    /**
     * Keys for auth extras.
     */
    @androidx.annotation.Keep
    public interface AuthExtraKeys {
        /**
         * Key maps to the client package name.
         */
        @androidx.annotation.Keep
        java.lang.String authPackageKey = "auth_package";
    }

    /**
     * Keys for listeners.
     */
    @androidx.annotation.Keep
    public interface ListenerKeys {
        /**
         * Key maps to the listener.
         */
        @androidx.annotation.Keep
        java.lang.String listenerKey = "listener";
    }

    /** Extra games keys */
    @androidx.annotation.Keep
    public interface GamesExtraKeys {
        /**
         * Key maps to desired game package name.
         */
        @androidx.annotation.Keep
        java.lang.String gamePackageNameKey = "com.google.android.gms.games.key.gamePackageName";

        /**
         * Key maps to desired locale.
         */
        @androidx.annotation.Keep
        java.lang.String desiredLocaleKey = "com.google.android.gms.games.key.desiredLocale";

        /**
         * Key maps to popup window token.
         */
        @androidx.annotation.Keep
        java.lang.String popupWindowTokenKey = "com.google.android.gms.games.key.popupWindowToken";

        /**
         * Key maps to the sign-in options.
         */
        @androidx.annotation.Keep
        java.lang.String signInOptionsKey = "com.google.android.gms.games.key.signInOptions";
    }
}
