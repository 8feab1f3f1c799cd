package callback;

/**
 * Result of an asynchronous start: the value on finish, or an error code and message.
 */
public interface ResultCallback<T> {

    void onFinish(T result);

    void onError(int code, String message);
}
