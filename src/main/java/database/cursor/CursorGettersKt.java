/*
 * Adds nullable typed reads to an Android Cursor. Each getter first rejects a null cursor through
 * the Intrinsics check. It then asks isNull for the column index and returns null for SQL NULL.
 * Otherwise it reads with the matching typed getter, boxing primitive results.
 */
package database.cursor;

import android.database.Cursor;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CursorGettersKt {
    @Nullable
    public static final byte[] getBlobOrNull(@NotNull Cursor cursor, int index) {
        Intrinsics.checkNotNullParameter(cursor, "<this>");
        return cursor.isNull(index) ? null : cursor.getBlob(index);
    }

    @Nullable
    public static final Double getDoubleOrNull(@NotNull Cursor cursor, int index) {
        Intrinsics.checkNotNullParameter(cursor, "<this>");
        // Primitive getters cannot return null, so without this check a NULL column would come
        // back as a number. For example, NULL gives null here, while a stored 2.5 gives Double
        // 2.5.
        if (cursor.isNull(index)) {
            return null;
        }
        return Double.valueOf(cursor.getDouble(index));
    }

    @Nullable
    public static final Float getFloatOrNull(@NotNull Cursor cursor, int index) {
        Intrinsics.checkNotNullParameter(cursor, "<this>");
        if (cursor.isNull(index)) {
            return null;
        }
        return Float.valueOf(cursor.getFloat(index));
    }

    @Nullable
    public static final Integer getIntOrNull(@NotNull Cursor cursor, int index) {
        Intrinsics.checkNotNullParameter(cursor, "<this>");
        if (cursor.isNull(index)) {
            return null;
        }
        // The value comes from getInt, so the cursor's own conversion rules apply. For example, a
        // stored 7 returns Integer 7.
        return Integer.valueOf(cursor.getInt(index));
    }

    @Nullable
    public static final Long getLongOrNull(@NotNull Cursor cursor, int index) {
        Intrinsics.checkNotNullParameter(cursor, "<this>");
        if (cursor.isNull(index)) {
            return null;
        }
        return Long.valueOf(cursor.getLong(index));
    }

    @Nullable
    public static final Short getShortOrNull(@NotNull Cursor cursor, int index) {
        Intrinsics.checkNotNullParameter(cursor, "<this>");
        if (cursor.isNull(index)) {
            return null;
        }
        // Read through getShort, so a value wider than 16 bits follows that getter's conversion
        // rather than any check here.
        return Short.valueOf(cursor.getShort(index));
    }

    @Nullable
    public static final String getStringOrNull(@NotNull Cursor cursor, int index) {
        Intrinsics.checkNotNullParameter(cursor, "<this>");
        // Checked explicitly so that a NULL column yields null without depending on what getString
        // returns for it.
        if (cursor.isNull(index)) {
            return null;
        }
        return cursor.getString(index);
    }
}
