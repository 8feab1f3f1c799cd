/*
 * Callback that receives a status code together with its data bytes.
 */
package app.protocol;

public interface FrameListener {
    void onData(int statusCode, byte[] data);
}
