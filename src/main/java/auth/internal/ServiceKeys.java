/*
 * Two string key constants, kept by @Keep from being renamed or removed.
 */
package auth.internal;

import androidx.annotation.Keep;

@Keep
public final class ServiceKeys {
    @Keep
    public static final String URL_KEY = "url";

    @Keep
    public static final String LOCAL_KEY = "local";
}
