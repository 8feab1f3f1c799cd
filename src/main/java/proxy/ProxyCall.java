package proxy;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * One call held for later: the target, the method and its arguments.
 */
public class ProxyCall {
    public final Object target;
    public final Method method;
    public final Object[] args;

    public ProxyCall(Object target, Method method, Object[] args) {
        this.target = target;
        this.method = method;
        this.args = args;
    }

    public Object invoke() throws InvocationTargetException, IllegalAccessException {
        return method.invoke(target, args);
    }

    /** Runs a held call; an exception it throws is printed, not passed on. */
    public static void execute(Object call) {
        try {
            ((ProxyCall) call).invoke();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
