/*
 * Returns a field declared directly on the given class, not an inherited one. The field is
 * returned as-is when CardData.isUsable accepts it, or made accessible when setAccessible allows
 * it; otherwise, or when it is absent, the result is null.
 */
package app.reflect2;

import java.lang.reflect.Field;

import app.text.Strings;

public class FieldLookup {
    public static Field findField(Class<?> clazz, String fieldName, boolean setAccessible) {
        Preconditions.check(clazz != null, "The class must not be null");
        // A null class or a blank name throws IllegalArgumentException instead of returning null.
        Preconditions.check(Strings.isNotBlank(fieldName), "The field name must not be blank/empty");
        try {
            Field field = clazz.getDeclaredField(fieldName);
            if (CardData.isUsable(field)) {
                return field;
            } else if (setAccessible) {
                field.setAccessible(true);
                return field;
            } else {
                return null;
            }
        } catch (NoSuchFieldException e) {
            return null;
        }
    }
}
