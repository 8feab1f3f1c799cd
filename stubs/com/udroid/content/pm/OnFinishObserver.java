// Stand-in for com.udroid.content.pm.OnFinishObserver (i9100 ROM helper for installs on SDK 23 and below).
package com.udroid.content.pm;

public interface OnFinishObserver {
    void packageInstalled(String packageName, int returnCode);

    void packageDeleted(String packageName, int returnCode);
}
