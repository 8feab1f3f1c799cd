/*
 * Installs an APK file or removes a package, and reports the outcome later through an
 * InstallApkListener. Both operations branch on Build.VERSION.SDK_INT. At 23 or below they use a
 * fresh ApplicationManager with a registered OnFinishObserver; above 23 they use DeviceManager
 * with a binder observer stub. Install codes are turned into text by
 * InstallAppCodeConstant.returnRspMsg, while uninstall results only tell 1 apart from everything
 * else. Both paths read the Context from a static field that the constructor overwrites, so the
 * most recently constructed instance decides the context for all of them.
 */
package com.selderix.sdk.install;

import android.content.Context;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageInstallObserver;
import android.device.DeviceManager;
import android.os.Build;
import android.os.RemoteException;
import android.util.Log;

import com.udroid.content.pm.ApplicationManager;
import com.udroid.content.pm.OnFinishObserver;
import com.selderix.file.logfile;
import com.selderix.sdk.install.listener.InstallApkListener;
import com.selderix.sdk.install.utils.InstallAppCodeConstant;

public class InstallManagerImpl {

	/**
	 * Static, so constructing any instance replaces the context used by every instance, including
	 * the one getInstance caches.
	 */
	private static Context mContext;
	public static InstallManagerImpl mSystemManager = null;
	private static final String TAG = InstallManagerImpl.class.getSimpleName();

	public InstallManagerImpl(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * Lazy and unsynchronized; once an instance exists, the context passed on later calls is not
	 * stored.
	 */
	public static InstallManagerImpl getInstance(Context mContext) {
		if (mSystemManager == null) {
			mSystemManager = new InstallManagerImpl(mContext);
		}
		return mSystemManager;
	}

	/**
	 * Only starts the install and returns; the listener hears the result later from the platform
	 * callback.
	 */
	public void install(final String apkPath, final InstallApkListener observer)
			throws Exception {

		logfile.printLog(TAG + "===install, apkPath:" + apkPath);
		try {
			int ver = Build.VERSION.SDK_INT;
			// The cutoff is inclusive: SDK 23 takes the ApplicationManager path and SDK 24 takes
			// DeviceManager.
			boolean isOldSDK = ver <= 23 ? true : false;
			logfile.printLog(TAG + "===Build.VERSION.SDK_INT:" + ver);
			if (isOldSDK) {
				// A new manager for every operation, so each result reaches its own observer.
				ApplicationManager am = new ApplicationManager(mContext);

				// This observer serves an install, so only packageInstalled forwards to the
				// listener; packageDeleted only logs.
				am
						.setOnInstalledPackaged(new OnFinishObserver() {

							public void packageDeleted(final String packageName,
									int returnCode) {
								logfile.printLog(TAG
										+ "===packageDeleted, packageName:"
										+ packageName + ", returnCode:"
										+ returnCode);
							}

							public void packageInstalled(
									final String packageName, int returnCode) {
								logfile.printLog(TAG
										+ "===packageInstalled, packageName\uff1a"
										+ packageName + ", returnCode:"
										+ returnCode);
								try {
									// The code is translated to text, for example -25 becomes "The
									// version is same or lower"; if the listener throws, it is
									// called a second time with -1000 and the exception message.
									observer.onInstallFinished(
											packageName,
											returnCode,
											InstallAppCodeConstant
													.returnRspMsg(returnCode));
								} catch (Exception e) {
									e.printStackTrace();
									Log.e(TAG,
											"packageInstalled\uff1a"
													+ e.getMessage());
									observer.onInstallFinished(packageName,
											-1000,
											"Install Failed:" + e.getMessage());
								}
							}
						});
				// The observer must be registered before this call, because the result is
				// delivered only through it.
				am.installPackage(mContext, apkPath, 2);
			} else {
				DeviceManager deviceManager = new DeviceManager();
				// Reports results the same way as the old path, but the observer is passed
				// directly with the request instead of being registered first.
				deviceManager.installApplication(apkPath, false,
						new IPackageInstallObserver.Stub() {
							public void packageInstalled(String packageName,
									int returnCode) throws android.os.RemoteException {
								logfile.printLog(TAG
										+ "===packageInstalled, packageName\uff1a"
										+ packageName + ", returnCode:"
										+ returnCode);
								try {
									observer.onInstallFinished(
											packageName,
											returnCode,
											InstallAppCodeConstant
													.returnRspMsg(returnCode));
								} catch (Exception e) {
									e.printStackTrace();
									Log.e(TAG,
											"packageInstalled\uff1a"
													+ e.getMessage());
									observer.onInstallFinished(packageName,
											-1000,
											"Install failed:" + e.getMessage());
								}
							}
						});
			}
		} catch (Exception e) {
			// Exceptions raised while starting the operation are printed and reported to the
			// listener with -1000. The method does not rethrow them.
			e.printStackTrace();
			// No package name is known at this point, so the APK path is reported in its place.
			observer.onInstallFinished(apkPath, -1000,
					"Install failed:" + e.getMessage());
		}
	}

	/**
	 * Mirrors install: it only starts the removal, and the result reaches onUnInstallFinished
	 * through the observer.
	 */
	public void uninstall(final String packageName,
			final InstallApkListener observer) throws Exception {

		logfile.printLog(TAG + "===uninstall, packageName:" + packageName);

		try {
			int ver = Build.VERSION.SDK_INT;
			boolean isOldSDK = ver <= 23 ? true : false;
			if (isOldSDK) {
				ApplicationManager am = new ApplicationManager(mContext);
				am
						.setOnInstalledPackaged(new OnFinishObserver() {

							public void packageDeleted(final String packageName,
									int returnCode) {
								logfile.printLog(TAG
										+ "===packageDeleted, packageName:"
										+ packageName + ", returnCode:"
										+ returnCode);
								try {
									// Only return code 1 counts as success: 1 gives "Uninstall
									// successfully", while 0 or any negative code gives "Uninstall
									// failed".
									observer.onUnInstallFinished(packageName,
											returnCode, (returnCode == 1 ? "Uninstall successfully"
													: "Uninstall failed"));
								} catch (Exception e) {
									e.printStackTrace();
									Log.e(TAG,
											"packageInstalled\uff1a"
													+ e.getMessage());
									observer.onUnInstallFinished(packageName,
											-1000, "Uninstall Failed:"
													+ e.getMessage());
								}
							}

							public void packageInstalled(
									final String packageName, int returnCode) {
								logfile.printLog(TAG
										+ "===packageInstalled, packageName\uff1a"
										+ packageName + ", returnCode:"
										+ returnCode);
							}
						});
				// Runs after setOnInstalledPackaged so that the deletion result reaches the
				// packageDeleted callback above.
				am.deletePackage(packageName, 1);
			} else {
				DeviceManager deviceManager = new DeviceManager();
				deviceManager.uninstallApplication(packageName, false,
						new IPackageDeleteObserver.Stub() {
							public void packageDeleted(String packageName,
									int returnCode) throws android.os.RemoteException {
								logfile.printLog(TAG
										+ "===packageDeleted, packageName:"
										+ packageName + ", returnCode:"
										+ returnCode);
								try {
									observer.onUnInstallFinished(packageName,
											returnCode, (returnCode == 1 ? "Uninstall successfully"
													: "Uninstall failed"));
								} catch (Exception e) {
									e.printStackTrace();
									Log.e(TAG,
											"packageInstalled\uff1a"
													+ e.getMessage());
									observer.onUnInstallFinished(packageName,
											-1000,
											"Uninlstall failed:" + e.getMessage());
								}
							}
						});
			
		}
		} catch (Exception e) {
			e.printStackTrace();
			// Start-up failures are reported with -1000 under the package name that was requested.
			observer.onUnInstallFinished(packageName, -1000,
					"Uninstall failed:" + e.getMessage());
		}
	}
}
