/*
 * Lifecycle component set up with an Android Context and bundle name.
 */
package app.error;

import android.content.Context;

public interface ContextInitializer extends Lifecycle {
    void initialize(final Context context, final String bundleName);
}
