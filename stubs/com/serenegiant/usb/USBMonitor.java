// Stand-in for com.serenegiant.usb.USBMonitor of the UVCCamera library (not served publicly): the
// watcher of attached USB devices; here it only counts the permission requests it was asked for.
package com.serenegiant.usb;

public class USBMonitor {
    private int permissionRequests;

    public void requestPermission() {
        permissionRequests++;
    }

    public int getPermissionRequests() {
        return permissionRequests;
    }
}
