// Stand-in for com.serenegiant.usb.widget.UVCCameraTextureView of the UVCCamera library (not served
// publicly): a TextureView for the USB camera preview; it keeps the callback its camera registers.
package com.serenegiant.usb.widget;

import android.content.Context;
import android.view.TextureView;

public class UVCCameraTextureView extends TextureView implements CameraViewInterface {
    private Callback callback;

    public UVCCameraTextureView(Context context) {
        super(context);
    }

    @Override
    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
