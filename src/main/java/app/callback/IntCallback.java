/*
 * Callback reporting integer progress, or an error with source and message.
 */
package app.callback;

public interface IntCallback {

    public void onProgress(int progress);

    public void onError(int errSrc, String errMsg);
}
