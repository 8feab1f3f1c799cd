package database.cursor;

import android.database.Cursor;

import runtime.Intrinsics;

import nullability.NonNull2;
import nullability.Nullable2;

/**
 * Null-aware column readers. Each returns null for an SQL NULL instead of a primitive default. The
 * index is passed unchanged to the cursor.
 */
public final class CursorGettersKt {
    @Nullable2
    public static final byte[] getBlobOrNull(@NonNull2 Cursor cursor, int index) {
        Intrinsics.p(cursor, "<this>");
        // Blob and string results need no boxing. The same isNull check still decides null.
        return cursor.isNull(index) ? null : cursor.getBlob(index);
    }

    @Nullable2
    public static final Double getDoubleOrNull(@NonNull2 Cursor cursor, int index) {
        Intrinsics.p(cursor, "<this>");
        // The isNull check must come first, because the primitive getters have no null result and
        // would hide a NULL.
        if (cursor.isNull(index)) {
            return null;
        }
        return Double.valueOf(cursor.getDouble(index));
    }

    @Nullable2
    public static final Float getFloatOrNull(@NonNull2 Cursor cursor, int index) {
        Intrinsics.p(cursor, "<this>");
        if (cursor.isNull(index)) {
            return null;
        }
        return Float.valueOf(cursor.getFloat(index));
    }

    @Nullable2
    public static final Integer getIntOrNull(@NonNull2 Cursor cursor, int index) {
        Intrinsics.p(cursor, "<this>");
        if (cursor.isNull(index)) {
            return null;
        }
        return Integer.valueOf(cursor.getInt(index));
    }

    @Nullable2
    public static final Long getLongOrNull(@NonNull2 Cursor cursor, int index) {
        Intrinsics.p(cursor, "<this>");
        if (cursor.isNull(index)) {
            return null;
        }
        return Long.valueOf(cursor.getLong(index));
    }

    @Nullable2
    public static final Short getShortOrNull(@NonNull2 Cursor cursor, int index) {
        Intrinsics.p(cursor, "<this>");
        if (cursor.isNull(index)) {
            return null;
        }
        // There is no range check here. Conversion of out-of-range values is left to the Cursor.
        return Short.valueOf(cursor.getShort(index));
    }

    @Nullable2
    public static final String getStringOrNull(@NonNull2 Cursor cursor, int index) {
        Intrinsics.p(cursor, "<this>");
        if (cursor.isNull(index)) {
            return null;
        }
        return cursor.getString(index);
    }
}
