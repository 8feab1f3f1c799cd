/*
 * Supplies Resources from the drawables APK, building them on the first getResources call. The
 * result is cached in a static field, so every DrawableApk instance shares one cache until clear
 * drops it.
 */
package ui.resources;

import android.content.Context;
import android.content.res.Resources;

import app.log.Logger;

public class DrawableApk extends ApkResources {
    public static final String TAG = "com.sdk.common.ui.resources.a";
    public static Resources resources;

    public DrawableApk(Context context, String apkName) {
        super(context, apkName);
    }

    @Override
    public void clear() {
        resources = null;
        Logger.getInstance().debug(TAG, "Drawable APK. Resources cleared");
    }

    @Override
    public Resources getResources() {
        if (resources == null) {
            // A rebuild after clear repeats createResources, including decryption in tap2Phone
            // mode.
            resources = createResources();
            Logger.getInstance().debug(TAG, "Drawable APK. Resources loaded");
            return resources;
        } else {
            return resources;
        }
    }
}
