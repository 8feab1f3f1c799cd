// Stand-in for com.serenegiant.usb.widget.CameraViewInterface of the UVCCamera library (not served
// publicly): a view that shows the USB camera preview and reports its surface.
package com.serenegiant.usb.widget;

import android.view.Surface;

public interface CameraViewInterface {
    interface Callback {
        void onSurfaceCreated(CameraViewInterface view, Surface surface);

        void onSurfaceChanged(CameraViewInterface view, Surface surface, int width, int height);

        void onSurfaceDestroy(CameraViewInterface view, Surface surface);
    }

    void setCallback(Callback callback);
}
