/*
 * Process-wide holder that picks the layout or drawable APK loader by ResourceType and hands out
 * its Resources. getInstance creates the single instance lazily, with double-checked locking on
 * LOCK over the volatile field. init builds both loaders from file names carrying the stored
 * locale suffix.
 */
package ui.resources;

import android.content.Context;
import android.content.res.Resources;

import app.ui.resources.ControlRegistry;

import prefs.PreferenceStore;

public class ResourceManager {
    public ApkResources layoutApk;
    public ApkResources drawableApk;

    public static volatile ResourceManager instance;
    public static final Object LOCK = new Object();


    public ResourceManager(Context context) {
        init(context);
    }

    public static ResourceManager getInstance(Context context) {
        ResourceManager localInstance = instance;
        if (localInstance == null) {
            synchronized (LOCK) {
                localInstance = instance;
                if (localInstance == null) {
                    // Only the context from the first creating call is used; contexts passed later
                    // are ignored.
                    instance = localInstance = new ResourceManager(context);
                }
            }
        }
        return localInstance;
    }

    public Resources getResources(ResourceType resourceType) {
        ApkResources apk = getApk(resourceType);
        // Null only when getApk finds no loader for the type.
        return apk == null ? null : apk.getResources();
    }

    /**
     * Inserts "_" plus the prefix before the last dot. For "drawables.apk" and "en", lastIndexOf
     * gives 9, so the result is "drawables" + "_en" + ".apk" = "drawables_en.apk". The name needs
     * a dot: with none, lastIndexOf returns -1 and substring throws.
     */
    public final String addLocaleSuffix(String originalName, String localePrefix) {
        if (localePrefix.isEmpty()) {
            return originalName;
        } else {
            int dotIndex = originalName.lastIndexOf('.');
            return originalName.substring(0, dotIndex) + "_" + localePrefix + originalName.substring(dotIndex);
        }
    }

    public void clearResources() {
        // Both caches are static per loader class, so clearing them affects every instance of
        // those classes.
        layoutApk.clear();
        drawableApk.clear();
    }

    public ApkResources getApk(ResourceType resourceType) {
        switch (resourceType) {
            case LAYOUT:
                return layoutApk;
            case DRAWABLE:
                return drawableApk;
            default:
                return null;
        }
    }

    public void init(Context context) {
        String localePrefix = PreferenceStore.getString(context, "LOCALE_PREFIX");
        // An empty prefix keeps the plain file names.
        String layoutsApkNameWithLocale = addLocaleSuffix(ControlRegistry.LAYOUTS_APK_NAME, localePrefix);
        String drawablesApkNameWithLocale = addLocaleSuffix("drawables.apk", localePrefix);

        layoutApk = new LayoutApk(context, layoutsApkNameWithLocale);
        drawableApk = new DrawableApk(context, drawablesApkNameWithLocale);
    }

    //<editor-fold desc="ResourceType">
    public enum ResourceType {
        LAYOUT,
        DRAWABLE
    }
    //</editor-fold>
}
