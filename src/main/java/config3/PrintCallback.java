/*
 * Receives the start, error code and completion events of one print request.
 */
package config3;

public interface PrintCallback {
    void onStart();

    void onError(String code);

    void onComplete();
}
