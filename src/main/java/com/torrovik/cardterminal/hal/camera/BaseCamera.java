package com.torrovik.cardterminal.hal.camera;

import android.view.View;

import com.torrovik.cardterminal.hal.exception.camera.OpenCameraFailException;

/**
 * A camera chosen by AbstractTerminal.initCamera: opened and closed by the caller, showing its
 * preview in the given view and handing frames to the frame processor.
 */
public abstract class BaseCamera {
    public abstract void open() throws OpenCameraFailException;

    public abstract void close();

    public abstract void setBaseFrameProcessor(BaseFrameProcessor callback);

    public abstract void setCameraView(View cameraView);
}
