// Stand-in for com.serenegiant.usb.USBMonitor of the UVCCamera library (not served publicly): the
// watcher of attached USB devices that UVCCameraHelper hands out; nothing here calls into it.
package com.serenegiant.usb;

public class USBMonitor {
}
