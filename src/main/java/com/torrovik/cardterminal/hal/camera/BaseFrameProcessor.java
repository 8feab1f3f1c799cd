package com.torrovik.cardterminal.hal.camera;

/**
 * Receives what a camera captures: the chosen frame size, each preview frame, and the moment the
 * preview view has its size.
 */
public interface BaseFrameProcessor {
    void onConfigureCamera(int width, int height);

    void onProgressFrame(byte[] frame);

    void onSetPreviewSize();
}
