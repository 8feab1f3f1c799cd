package app.pos.device;

import android.content.Context;

/**
 * Looks up resource ids by type and name in the application's package.
 */
public final class NativeFileIo {

    private NativeFileIo() {
    }

    public static int getResourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getResId(Context context, String type, String name) {
        return getResourceId(context, type, name);
    }
}
