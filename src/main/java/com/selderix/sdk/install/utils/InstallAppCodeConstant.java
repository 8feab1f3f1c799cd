/*
 * Maps numeric package-install result codes to short English messages for listeners. The constants
 * name the codes the switch recognises, and only 1 means success. Any other value falls to the
 * default branch, which echoes the number itself.
 */
package com.selderix.sdk.install.utils;

public class InstallAppCodeConstant {

	/**
	 * Every named failure code is negative, and the listener receives these values unchanged
	 * together with the message.
	 */
	public static final int INSTALL_SUCCEEDED = 1;
	public static final int INSTALL_FAILED_ALREADY_EXISTS = -1;
	public static final int INSTALL_FAILED_INVALID_APK = -2;
	public static final int INSTALL_FAILED_INVALID_URI = -3;
	public static final int INSTALL_FAILED_INSUFFICIENT_STORAGE = -4;
	public static final int INSTALL_FAILED_DUPLICATE_PACKAGE = -5;
	public static final int INSTALL_FAILED_NO_SHARED_USER = -6;
	public static final int INSTALL_FAILED_UPDATE_INCOMPATIBLE = -7;
	public static final int INSTALL_FAILED_SHARED_USER_INCOMPATIBLE = -8;
	public static final int INSTALL_FAILED_MISSING_SHARED_LIBRARY = -9;
	public static final int INSTALL_FAILED_REPLACE_COULDNT_DELETE = -10;
	public static final int INSTALL_FAILED_DEXOPT = -11;
	public static final int INSTALL_FAILED_OLDER_SDK = -12;
	/**
	 * The named codes jump from -12 to -25, so values -13 through -24 have no constant and get the
	 * generic message.
	 */
	public static final int INSTALL_FAILED_VERSION_DOWNGRADE = -25;

	/**
	 * Picks a fixed message with a switch on the code. Unknown codes keep their number in the
	 * text, so 0 yields "Other error：0".
	 */
	public static String returnRspMsg(int returnCode){
		String rst;
		switch (returnCode){
			case INSTALL_SUCCEEDED:
				rst = "Install successfully";
				break;
			case INSTALL_FAILED_ALREADY_EXISTS:
				rst = "Install failed, the package is already installed";
				break;
			case INSTALL_FAILED_INVALID_APK:
				rst = "Invalid APK";
				break;
			case INSTALL_FAILED_INVALID_URI:
				rst = "Invalid URI";
				break;
			case INSTALL_FAILED_INSUFFICIENT_STORAGE:
				rst = "Insufficient storage";
				break;
			case INSTALL_FAILED_DUPLICATE_PACKAGE:
				rst = "Duplicate package";
				break;
			case INSTALL_FAILED_NO_SHARED_USER:
				rst = "No shared user";
				break;
			case INSTALL_FAILED_UPDATE_INCOMPATIBLE:
				rst = "Update incompatible";
				break;
			case INSTALL_FAILED_SHARED_USER_INCOMPATIBLE:
				rst = "Shared user incompatible";
				break;
			case INSTALL_FAILED_MISSING_SHARED_LIBRARY:
				rst = "Missing shareed library";
				break;
			case INSTALL_FAILED_REPLACE_COULDNT_DELETE:
				rst = "Replace could not delete";
				break;
			case INSTALL_FAILED_DEXOPT:
				rst = "No enough storage or the validation failed";
				break;
			case INSTALL_FAILED_OLDER_SDK:
				rst = "The current SDK version is older";
				break;
			case INSTALL_FAILED_VERSION_DOWNGRADE:
				rst = "The version is same or lower";
				break;
			default:
				rst = "Other error\uff1a" + returnCode;
				break;
		}
		return rst;
	}
}
