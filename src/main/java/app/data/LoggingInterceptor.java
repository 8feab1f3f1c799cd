package app.data;

import app.log.Logger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each host call of a RemoteService: method and URL, then the HTTP status and the time it
 * took.
 */
public class LoggingInterceptor implements Interceptor {

    public static final String TAG = "RemoteService";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.currentTimeMillis();
        Logger.getInstance().debug(TAG, "--> " + request.method() + " " + request.url());
        Response response = chain.proceed(request);
        Logger.getInstance().debug(TAG, "<-- " + response.code() + " " + request.url() + " ("
                + (System.currentTimeMillis() - start) + " ms)");
        return response;
    }
}
