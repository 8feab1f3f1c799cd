/*
 * Thin reflection wrappers that turn failures into null: class loading, field reads and method
 * calls print the stack trace and return null instead of throwing.
 */
package app.reflect2;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtil {
    public static Class<?> loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Method getMethod(Class<?> apiClass, String method, Class<?>... params) {
        return ResultListener.findMethod(apiClass, method, params);
    }

    public static Field getField(Class<?> apiClass, String fieldName) {
        // A null class gives null; any field found is forced accessible.
        return apiClass == null ? null : FieldLookup.findField(apiClass, fieldName, true);
    }

    public static <T> T getFieldValue(Field field, Object obj) {
        if (field != null) {
            try {
                // The cast is unchecked, so a wrong T fails later, at the caller's assignment,
                // with ClassCastException.
                return (T) field.get(obj);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public static <T> T getStaticValue(Field field) {
        // Passing a null object reads a static field.
        return getFieldValue(field, null);
    }

    public static <T> T invokeMethod(Method method, Object obj, Object... params) {
        try {
            // A null result is returned both by a void or null-returning method and after a
            // failure, so callers cannot tell the two apart.
            return (T) method.invoke(obj, params);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }
}
