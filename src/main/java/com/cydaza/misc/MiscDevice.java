package com.cydaza.misc;

import android.util.Log;

/**
 * Thin wrapper that binds one device file and one pin to the static miscjni calls. Every pin
 * operation goes through native code.
 */
public class MiscDevice {

	private static final String TAG = "MiscDevice";
	private String mDevName;
	private int mMiscIo;

	/**
	 * Miscjni initialization.
	 * This must be called before any Miscjni device interface can be used.
	 */
	static {
		try {
			// If the library is missing, only a log entry is written. The class still loads, and
			// the first native call then throws UnsatisfiedLinkError.
			System.loadLibrary("miscjni");
		} catch(UnsatisfiedLinkError e) {
			Log.e(TAG, "WARNING: Could not load libmiscjni.so");
		}
	}

	/**
	 * Class constructor, sets device name and type internally.
	 * @param devName is the device file name (mandatory).
	 * @param io is the device pin specification (mandatory).
	 */
	public MiscDevice(String devName, int io) {
		// Nothing is checked here. An empty name or a negative io is only caught on each later
		// call, which then returns -1.
		mDevName = devName;
		mMiscIo = io;
	}

	//------------------------------------------------------------------------
	//- PUBLIC INTERNAL CLASS METHODS
	//------------------------------------------------------------------------

	/**
	 * Method to get pin of the MISC device.
	 * @return pin of the MISC device.
	 */
	public int getMiscIo() {
		return mMiscIo;
	}

	/**
	 * Method to get device name.
	 * @return device name.
	 */
	public String getName() {
		return mDevName;
	}

	/**
	 * Method to return the output pin state value of the MISC device.
	 * @return pin state value of MISC device if success and -1 otherwise.
	 */
	public int getPinState(int miscOut) {
		// The stored pin is passed as the miscIn argument, and miscOut selects the output.
		return getPinState(mDevName, mMiscIo, miscOut);
	}

	/**
	 * Method to set the output pin value of the MISC device to "1".
	 * @return zero if success and -1 otherwise.
	 */
	public int setPinHigh(int miscOut) {
		return setPinState(mDevName, mMiscIo, miscOut, 1);
	}

	/**
	 * Method to set the output pin value of the MISC device to "0".
	 * @return zero if success and -1 otherwise.
	 */
	public int setPinLow(int miscOut) {
		return setPinState(mDevName, mMiscIo, miscOut, 0);
	}

	/**
	 * Method to set the output pin value of the MISC device to a specific value.
	 * @return zero if success and -1 otherwise.
	 */
	public int setPinState(int miscOut, int value) {
		return setPinState(mDevName, mMiscIo, miscOut, value);
	}

	//------------------------------------------------------------------------
	//- PUBLIC STATIC CLASS METHODS
	//------------------------------------------------------------------------

	/**
	 * Method to get the pin value of the MISC device.
	 * This method can be used to read MISC input value.
	 * This method can be used to read MISC output value.
	 * @param devName is the device file name (mandatory).
	 * @param miscIn is the MISC input headder pin number (mandatory).
	 * @param miscOut is the MISC number 0 to 7 (mandatory).
	 * @return pin value if success and -1 otherwise.
	 */
	public static int getPinState(String devName, int miscIn, int miscOut) {
		// A validation failure and a native failure both return -1, so callers cannot tell them
		// apart.
		if (devName == null || devName.length() == 0) {
			return -1;
		}
		// Only negative numbers are rejected here. An upper bound on miscOut, such as 7, is not
		// checked in this method.
		if (miscIn < 0 || miscOut < 0) {
			return -1;
		}
		return nativeGetPinState(devName, miscIn, miscOut);
	}

	/**
	 * Method to set a pin value of the MISC device.
	 * This method can be used to set MISC output value.
	 * @param devName is the device file name (mandatory).
	 * @param miscIn is the MISC input headder pin number (mandatory).
	 * @param miscOut is the MISC number 0 to 7 (mandatory).
	 * @param on is the state value (0 or 1) (mandatory).
	 */
	public static int setPinState(String devName, int miscIn, int miscOut, int on) {
		if (devName == null || devName.length() == 0) {
			return -1;
		}
		// Any non-negative state passes, so a value of 2 reaches native code unchanged. Only
		// setPinHigh and setPinLow limit it to 1 or 0.
		if (miscIn < 0 || miscOut < 0 || on < 0) {
			return -1;
		}
		return nativeSetPinState(devName, miscIn, miscOut, on);
	}

	//------------------------------------------------------------------------
	//- INTERNAL NATIVE METHODS IMPLEMENTED BY THE 'miscjni' HAL MODULE
	//------------------------------------------------------------------------

	private static native int nativeGetPinState(String devName, int miscIn, int miscOut);
	private static native int nativeSetPinState(String devName, int miscIn, int miscOut, int on);
}
