package proxy;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Builds a proxy of an interface over a target: each call goes to the callback first, and to the
 * target itself only when the callback does not take it over.
 */
public class ProxyFactory {

    /**
     * @param weak     hold the target only weakly (calls on a collected target do nothing)
     * @param postMain unused here: the callback decides on which thread a call it takes runs
     */
    public static Object create(Object target, Class<?> type, final InvocationCallback callback, boolean weak, boolean postMain) {
        final Object strong = weak ? null : target;
        final WeakReference<Object> ref = new WeakReference<>(target);
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                Object t = strong != null ? strong : ref.get();
                if (t == null) return null;
                if (callback != null && callback.onInvoke(t, method, args)) return null;
                return method.invoke(t, args);
            }
        });
    }
}
