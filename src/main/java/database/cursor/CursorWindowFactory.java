/*
 * Builds a CursorWindow and passes the requested byte size only on API 28 and later, where the
 * two-argument constructor exists. Holding each constructor call in its own @DoNotInline class
 * keeps the API 28 reference out of create itself.
 */
package database.cursor;

import android.database.CursorWindow;
import android.os.Build;

import androidx.annotation.DoNotInline;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

/**
 * Factory for {@link CursorWindow} objects.
 */
public final class CursorWindowFactory {

    /**
     * Create a {@link CursorWindow}.
     *
     * @param name name of the window.
     * @param windowSizeBytes size of the window, in bytes.
     */
    @NonNull
    public static CursorWindow create(
            @Nullable String name, long windowSizeBytes) {
        // Below API 28, windowSizeBytes is dropped. For example, create("rows", 1048576) on API 27
        // gets a window of the platform's default size.
        if (Build.VERSION.SDK_INT >= 28) {
            return CursorWindowApi28.create(name, windowSizeBytes);
        } else {
            return CursorWindowLegacy.create(name);
        }
    }

    @RequiresApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    public static class CursorWindowLegacy {
        @DoNotInline
        public static CursorWindow create(String name) {
            return new CursorWindow(name);
        }
    }

    /**
     * Only reached when SDK_INT is at least 28, which matches its RequiresApi level.
     */
    @RequiresApi(Build.VERSION_CODES.P)
    public static class CursorWindowApi28 {
        @DoNotInline
        public static CursorWindow create(String name, long windowSizeBytes) {
            return new CursorWindow(name, windowSizeBytes);
        }
    }
}
