package app.data;

import app.service.RequestExchanger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Connection type PCH: the terminal has no network of its own, so each host call is carried over
 * the cash register's ASAP link (RequestExchanger) instead of a socket.
 */
public class AsapInterceptor implements Interceptor {

    public final boolean throughCashbox;

    public AsapInterceptor(boolean throughCashbox) {
        this.throughCashbox = throughCashbox;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        if (!throughCashbox) {
            return chain.proceed(chain.request());
        }
        return RequestExchanger.INSTANCE.exchange(chain.request());
    }
}
