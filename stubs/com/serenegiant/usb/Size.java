// Stand-in for com.serenegiant.usb.Size of the UVCCamera library (USB video class cameras), which is
// not served from a public registry: a preview size the USB camera offers.
package com.serenegiant.usb;

public class Size {
    public int width;
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
