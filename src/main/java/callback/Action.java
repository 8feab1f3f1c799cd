package callback;

/**
 * An action performed on one object, e.g. the current activity.
 */
public interface Action<T> {

    void accept(T t);
}
