package proxy;

import java.lang.reflect.Method;

/**
 * Sees every call made on a ProxyFactory proxy first; true means it took the call over.
 */
public interface InvocationCallback {
    boolean onInvoke(Object target, Method method, Object[] args);
}
