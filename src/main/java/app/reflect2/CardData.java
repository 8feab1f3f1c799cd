package app.reflect2;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Tells whether a field can be used by reflection without setAccessible.
 */
public class CardData {

    /**
     * True for a public field of a public class.
     */
    public static boolean isUsable(Field field) {
        return Modifier.isPublic(field.getModifiers()) && Modifier.isPublic(field.getDeclaringClass().getModifiers());
    }
}
