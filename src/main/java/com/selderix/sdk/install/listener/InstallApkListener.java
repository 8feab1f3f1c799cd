package com.selderix.sdk.install.listener;

/** Result of InstallManagerImpl.install / uninstall: the package, the platform return code and its text. */
public interface InstallApkListener {
    void onInstallFinished(String packageName, int returnCode, String message);

    void onUnInstallFinished(String packageName, int returnCode, String message);
}
