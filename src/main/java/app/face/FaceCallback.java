package app.face;

import model.DetectResult;

/**
 * In FaceDeviceImpl these methods are usually called from binder callbacks, so they may not run on
 * the main thread.
 */
public interface FaceCallback {

    /**
     * on face device init result.
     *
     * @param resultCode result code.
     */
    void onInitResult(int resultCode);

    /**
     * on face recognize result.
     *
     * @param resultCode   result code.
     * @param detectResult result data.
     */
    void onRecognizeResult(int resultCode, DetectResult detectResult);
}
