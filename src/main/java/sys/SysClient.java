package sys;

import android.os.RemoteException;

import androidx.annotation.RequiresPermission;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Objects;

/**
 * Wraps SystemSettingService calls. Every remote failure is printed and turned into null, false or
 * no result, never rethrown. Only the argument checks throw, and they do so before any call.
 */
public class SysClient {

	/**
	 * getInfo sends the ordinal, so reordering or inserting constants changes which setting each
	 * one queries.
	 */
	public enum InfoType {
		SN, IMEI, IMSI, VERSION_EMV, VERSION_1902, VERSION_ROM
	}

	public final SystemSettingService service;

	public SysClient(SystemSettingService service) {
		this.service = Objects.requireNonNull(service);
	}

	/**
	 * This method will query various available version information
	 *
	 * @param type the type you want to get
	 * @return the message of the version info; or null if not available
	 */
	public String getInfo(InfoType type) {
		try {
			// Returns null both when the call fails and when the service itself answers null.
			return service.getSetting(type.ordinal());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * This method will get the MAC Address of the device according to network interface name.
	 * <br><strong>
	 * Permission: android.permission.INTERNET</strong>
	 *
	 * @param ifname the eth="eth0" ,wlan="wlan0"
	 * @return the mac address of the given interface or null if any error happen
	 * @throws NullPointerException if ifname is null
	 */
	@RequiresPermission("android.permission.INTERNET")
	public String getMacAddress(String ifname) {
		Objects.requireNonNull(ifname);
		try {
			NetworkInterface networkInterface = NetworkInterface.getByName(ifname);
			if (networkInterface == null)
				return null;
			byte[] bytes = networkInterface.getHardwareAddress();
			if (bytes == null)
				return null;
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Formatter prints a negative byte as unsigned, so 0xAB becomes "AB". Bytes {0x00,
				// 0x1A, 0xAB} give "00:1A:AB:" before the trailing colon is cut.
				sb.append(String.format("%02X:", b));
			}
			// Guards an empty hardware address, which yields an empty string rather than null.
			if (sb.length() > 0) {
				sb.deleteCharAt(sb.length() - 1);
			}
			return sb.toString();
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * This method will install the app with the apk file path
	 *
	 * @param apkPath  path of apk to be installed
	 * @param listener callback after finished installing the app
	 * @see FinishListener
	 */
	public void installApp(String apkPath, FinishListener listener) {
		// Both checks look at the caller's file system and throw before the service is contacted,
		// so the listener is never told about them.
		if (apkPath == null) {
			throw new RuntimeException("'apkPath' should not be null");
		}
		File apkFile = new File(apkPath);
		if (!apkFile.exists()) {
			throw new RuntimeException("'apkPath' file not found");
		}
		try {
			service.registerListener(apkPath, listener);
		} catch (RemoteException e) {
			e.printStackTrace();
			if (listener != null) {
				try {
					// Only a failed remote call reaches the listener, with -202 and the exception
					// message. A null listener hears nothing.
					listener.onError(-202, e.getMessage());
				} catch (RemoteException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * @return true if flush success
	 */
	public boolean flush() {
		try {
			// A false here cannot tell a remote failure apart from the service's own refusal.
			return service.flush();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * This method will set delay time of screen timeout
	 *
	 * @param timeout the timeout value
	 * @return true if set success
	 */
	public boolean setTimeout(long timeout) {
		try {
			return service.setScreenTimeout(timeout);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * This method will register listener to receive touch event from screen
	 *
	 * @param listener the instance of TouchListener
	 * @return boolean true if register success
	 */
	public boolean registerTouchListener(TouchListener listener) {
		try {
			return service.setResultListener(listener);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * This method will reboot the device.
	 */
	public void reboot() {
		try {
			service.sync();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This method will reset the device.
	 */
	public void resetDevice() {
		try {
			service.reset();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This method will unbind the device.
	 */
	public void unbind() {
		try {
			service.restoreDefaults();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This method meanly got eth0 mac address
	 *
	 * @return the mac address of the device; or null if not available
	 */
	@RequiresPermission("android.permission.INTERNET")
	public String getEthernetMac() {
		return getMacAddress("eth0");
	}

	/**
	 * This method will query the service for the given package name
	 *
	 * @param pkgName packageName, which is going to look for
	 * @return the result of the service; false if the call failed
	 */
	public boolean isAppInstalled(String pkgName) {
		// Throws before the call; a failed call gives false, the same as a negative answer.
		if (pkgName == null) {
			throw new RuntimeException("'pkgName' should not be null");
		}
		try {
			return service.removeSetting(pkgName);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * This method will uninstall the app with the given package name.
	 *
	 * @param pkgName    packageName
	 * @param installLis callback after finished uninstalling the app
	 * @see FinishListener
	 */
	public void uninstallApp(String pkgName, FinishListener installLis) {
		if (pkgName == null) {
			throw new RuntimeException("'pkgName' should not be null");
		}
		try {
			service.unregisterListener(pkgName, installLis);
		} catch (RemoteException e) {
			e.printStackTrace();
			if (installLis != null) {
				try {
					// Reported the same way as in installApp: -202 with the message, and only to a
					// non-null listener.
					installLis.onError(-202, e.getMessage());
				} catch (RemoteException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * This method will shut down the device.
	 */
	public void shutdown() {
		try {
			service.shutdown();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This method meanly got eth0 ip address
	 *
	 * @return the ip address of the device; or null if not available
	 */
	@RequiresPermission("android.permission.INTERNET")
	public String getEthernetIp() {
		return getIpAddress("eth0");
	}

	/**
	 * This method will check the apk at the given path.
	 *
	 * @param apkPath apk path
	 * @return true if check success
	 */
	public boolean verifyApk(String apkPath) {
		if (apkPath == null) {
			throw new RuntimeException("'apkPath' should not be null");
		}
		File apkFile = new File(apkPath);
		// Unlike a remote failure, a missing file throws rather than returning false.
		if (!apkFile.exists()) {
			throw new RuntimeException("'apkPath' file not found");
		}
		try {
			return service.checkSetting(apkPath);
		} catch (RemoteException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * This method meanly got wlan0 mac address
	 *
	 * @return the mac address of the device; or null if not available
	 */
	@RequiresPermission("android.permission.INTERNET")
	public String getWifiMac() {
		return getMacAddress("wlan0");
	}

	/**
	 * This method meanly got wlan0 ip address
	 *
	 * @return the ip address of the device; or null if not available
	 */
	@RequiresPermission("android.permission.INTERNET")
	public String getWifiIp() {
		return getIpAddress("wlan0");
	}

	/**
	 * This method will get the Ip Address of the device according to network interface name.
	 * <br><strong>
	 * Permission: android.permission.INTERNET</strong>
	 *
	 * @param ifname the eth="eth0" ,wlan="wlan0"
	 * @return the IPv4 address of the given interface or null if any error happen
	 * @throws NullPointerException if ifname is null
	 */
	@RequiresPermission("android.permission.INTERNET")
	public String getIpAddress(String ifname) {
		Objects.requireNonNull(ifname);
		try {
			NetworkInterface networkInterface = NetworkInterface.getByName(ifname);
			if (networkInterface == null)
				return null;
			for (Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses();
			     enumIpAddr.hasMoreElements(); ) {
				InetAddress inetAddress = enumIpAddr.nextElement();
				// Only the first IPv4 address counts. IPv6 addresses are skipped, and an interface
				// without IPv4 gives null.
				if (inetAddress instanceof Inet4Address) return inetAddress.getHostAddress();
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return null;
	}
}
