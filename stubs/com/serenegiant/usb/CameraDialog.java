// Stand-in for com.serenegiant.usb.CameraDialog of the UVCCamera library (not served publicly): the
// device chooser; only its parent interface is used.
package com.serenegiant.usb;

public class CameraDialog {
    public interface CameraDialogParent {
        USBMonitor getUSBMonitor();

        void onDialogResult(boolean canceled);
    }
}
