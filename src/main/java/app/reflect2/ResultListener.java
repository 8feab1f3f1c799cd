package app.reflect2;

import java.lang.reflect.Method;

/**
 * Finds a method by name and parameter types for ReflectUtil.getMethod.
 */
public class ResultListener {

    /**
     * A public method (also inherited), else one declared by the class itself, made accessible;
     * null when neither exists or apiClass is null.
     */
    public static Method findMethod(Class<?> apiClass, String name, Class<?>... params) {
        if (apiClass == null) {
            return null;
        }
        try {
            return apiClass.getMethod(name, params);
        } catch (NoSuchMethodException e) {
            try {
                Method method = apiClass.getDeclaredMethod(name, params);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e2) {
                return null;
            }
        }
    }
}
