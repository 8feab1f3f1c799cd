package com.cydaza.tty;

import android.util.Log;

/**
 * Wraps one serial device file. mFd is -1 until ttyOpen succeeds and returns to -1 on ttyClose,
 * while mSpeed, mRtsCts and mReadBlock keep the last accepted settings.
 */
public class TtyDevice {

	private static final String TAG = "TtyDevice";
	/**
	 * TTY descriptor.
	 */
	private int mFd = -1;
	/**
	 * TTY speed.
	 */
	private int mSpeed = 0;
	/**
	 * TTY file name.
	 */
	private String mDevName;

	/**
	 * TTY RTS/CTS signal flow control.
	 */
	private boolean mRtsCts = false;

	/**
	 * Default TTY block.
	 */
	private boolean mReadBlock = false;

	/**
	 * TTY read VMIN/VTIME settings.
	 */
	public static final int NOBLOCK_VMIN = 0;
	/**
	 * A VMIN/VTIME pair of 0/0 lets a read return at once.
	 */
	public static final int NOBLOCK_VTIME = 0;
	/**
	 * In the blocking pair, a read waits for at least 1 byte, and VTIME is in tenths of a second,
	 * so 10 means one second.
	 */
	public static final int BLOCK_VMIN = 1;
	public static final int BLOCK_VTIME = 10;
	/**
	 * TTY open options.
	 */
	public static final int O_RDONLY = 0;
	public static final int O_WRONLY = 1;
	public static final int O_RDWR = 2;
	/**
	 * These values are passed unchanged to nativeTtyOpen as openStatus.
	 */
	public static final int O_APPEND = 8192;
	public static final int O_NOCTTY = 1024;
	public static final int O_NONBLOCK = 16384;
	/**
	 * TTY baudrate.
	 */
	public static final int TTY_B0 = 0;
	/**
	 * These values are the bit rates themselves. ttyInit accepts any non-negative speed, not only
	 * these.
	 */
	public static final int TTY_B1200 = 1200;
	public static final int TTY_B2400 = 2400;
	public static final int TTY_B4800 = 4800;
	public static final int TTY_B9600 = 9600;
	public static final int TTY_B19200 = 19200;
	public static final int TTY_B38400 = 38400;
	public static final int TTY_B57600 = 57600;
	public static final int TTY_B115200 = 115200;
	public static final int TTY_B230400 = 230400;
	public static final int TTY_B460800 = 460800;
	public static final int TTY_B921600 = 921600;
	/**
	 * TTY data bits.
	 */
	public static final int TTY_CS5 = 5;
	public static final int TTY_CS6 = 6;
	public static final int TTY_CS7 = 7;
	public static final int TTY_CS8 = 8;
	/**
	 * TTY parity bits.
	 */
	public static final int TTY_PAR_NONE = 0;
	public static final int TTY_PAR_EVEN = 1;
	public static final int TTY_PAR_ODD = 2;
	/**
	 * TTY stop bits.
	 */
	public static final int TTY_STOPB_1 = 1;
	public static final int TTY_STOPB_2 = 2;

	//- Default options

	public static final int DEF_OPEN_STATUS = O_RDWR;
	public static final boolean DEF_READ_BLOCK = false;
	public static final int DEF_DATABITS = TTY_CS8;
	public static final int DEF_PARITY = TTY_PAR_NONE;
	public static final int DEF_STOPBITS = TTY_STOPB_1;

	/**
	 * Ttyjni initialization.
	 * This must be called before any Ttyjni device interface can be used.
	 */
	static {
		try {
			// If the library is missing, only a log entry is written. The class still loads, and
			// the first native call then throws UnsatisfiedLinkError.
			System.loadLibrary("ttyjni");
		} catch(UnsatisfiedLinkError e) {
			Log.e(TAG, "WARNING: Could not load libttyjni.so");
		}
	}

	/**
	 * Class constructor, sets device name and type internally.
	 * @param devName is the device file name (mandatory).
	 */
	public TtyDevice(String devName) {
		mDevName = devName;
	}

	//------------------------------------------------------------------------
	//- PUBLIC INTERNAL CLASS METHODS
	//------------------------------------------------------------------------

	/**
	 * Method to get the file descriptor of the TTY device.
	 * @return file descriptor of the TTY device if opened and -1 otherwise.
	 */
	public int getFd() {
		return mFd;
	}

	/**
	 * Method to get the device name set in this TtyDevice.
	 * @return device name.
	 */
	public String getName() {
		return mDevName;
	}

	/**
	 * Method to get the speed of the TTY device.
	 * @return speed of the TTY device if opened or internally set and 0 otherwise.
	 * This value is set by ttyInit method.
	 */
	public int getSpeed() {
		return mSpeed;
	}

	/**
	 * Method to check if the TTY device is opened or not.
	 * @return true if TTY device is opened and false otherwise.
	 */
	public boolean isOpened() {
		// A descriptor of 0 counts as not open here, which matches the mFd > 0 test in ttyClose
		// and the mFd <= 0 test in ttyOpen.
		return (mFd > 0);
	}

	/**
	 * Method to get the state of the blocking input of the TTY device.
	 * @return true if read/write are in blocking mode and false otherwise.
	 */
	public boolean isReadBlock() {
		return mReadBlock;
	}

	/**
	 * Method to get if RTS/CTS signal flow enabled or not.
	 * @return true if RTS/CTS flow control is enabled and false otherwise.
	 */
	public boolean isRtsCtsEn() {
		return mRtsCts;
	}

	/**
	 * Method to close the TTY device.
	 * @return zero if success and -1 otherwise.
	 */
	public int ttyClose() {
		// mFd is reset to -1 even when the native close fails, so that descriptor is never closed
		// again. A second call returns -1.
		if (mFd > 0) {
			int state = nativeTtyClose(mFd);
			mFd = -1;
			return state;
		}
		return -1;
	}

	/**
	 * Method to configure the TTY device.
	 * Will set the default parameters:
	 * databits = 8, stopbit = 1, parity = none, blocking mode read = false.
	 * @return zero if success and -1 otherwise.
	 */
	public int ttyInit(int speed) {
		// This runs through the boolean overload to the six-argument one, which keeps the current
		// RTS/CTS setting.
		return ttyInit(speed, DEF_DATABITS, DEF_STOPBITS, DEF_PARITY, DEF_READ_BLOCK);
	}

	/**
	 * Method to open or create the TTY device.
	 * Will set the default opening state RDWR.
	 * @return dev file descriptor if success and -1 otherwise.
	 */
	public int ttyOpen() {
		return ttyOpen(DEF_OPEN_STATUS);
	}

	/**
	 * Method to read data from the TTY device.
	 * Will use default block mode.
	 * @param buf is the data buffer (mandatory).
	 * @return number of data byte read if success and -1 otherwise.
	 */
	public int ttyRead(byte[] buf) {
		// buf.length is read before the native call, so a null buf throws NullPointerException.
		// mFd is not checked, so on a closed device -1 is passed through.
		return nativeTtyRead(mFd, mReadBlock, buf, 0, buf.length);
	}

	/**
	 * Method to read data from TTY device.
	 * Will use read block mode.
	 * @param buf is the data buffer (mandatory).
	 * @return number of data byte read if success and -1 otherwise.
	 */
	public int ttyReadBlock(byte[] buf) {
		return nativeTtyReadBlock(mFd, mReadBlock, buf, 0, buf.length);
	}

	/**
	 * Method to wait for select function until data is available or timeout in seconds occurred.
	 * @param timeoutS is the maximum waiting time in seconds.
	 * @return zero if success and -1 otherwise.
	 */
	public int ttySelect(int timeoutS) {
		// No descriptor is passed, so mFd does not decide which device is waited on.
		return nativeTtySelect(timeoutS);
	}

	/**
	 * Method to wait for select function until data is available or timeout occurred.
	 * @param timeoutS is the maximum waiting time in seconds.
	 * @param timeoutMs is the additional maximum waiting time in milliseconds.
	 * @return zero if success and -1 otherwise.
	 */
	public int ttySelectTimeout(int timeoutS, int timeoutMs) {
		return nativeTtySelectTimeout(timeoutS, timeoutMs);
	}

	/**
	 * Method change TTY mode in read blocking function for USB devices.
	 * @return zero if success and -1 otherwise.
	 * Will use default VMTIME and VMIN.
	 */
	public int ttyUsbInit(boolean ttyInBlockEn) {
		// mReadBlock changes before the native call, so it holds the requested mode even if that
		// call fails.
		mReadBlock = ttyInBlockEn;
		if (ttyInBlockEn) {
			return nativeTtyUsbInit(mFd, BLOCK_VMIN, BLOCK_VTIME);
		} else {
			return nativeTtyUsbInit(mFd, NOBLOCK_VMIN, NOBLOCK_VTIME);
		}
	}

	/**
	 * Method to write data to the TTY device.
	 * @param buf is the data buffer (mandatory).
	 * @return number of data byte written if success and -1 otherwise.
	 */
	public int ttyWrite(byte[] buf) {
		return nativeTtyWrite(mFd, buf, 0, buf.length);
	}

	//------------------------------------------------------------------------
	//- PUBLIC INTERNAL TTY CLASS METHODS THAT USE DEFAULT READ BLOCK
	//------------------------------------------------------------------------

	/**
	 * Method to configure the TTY device.
	 * Will set the default parameters:
	 * databits = 8, stopbit = 1, parity = none.
	 * @return zero if success and -1 otherwise.
	 */
	public int ttyInit(int speed, boolean ttyBlockEn) {
		if (ttyBlockEn) {
			// mReadBlock is left to the final ttyInit, which derives it from vmin.
			return ttyInit(speed, DEF_DATABITS, DEF_STOPBITS, DEF_PARITY, BLOCK_VMIN, BLOCK_VTIME);
		}
		return ttyInit(speed, DEF_DATABITS, DEF_STOPBITS, DEF_PARITY, NOBLOCK_VMIN, NOBLOCK_VTIME);
	}

	/**
	 * Method to open or create the TTY device.
	 * @param openStatus is the device file open options, O_RDONLY, O_RDWR (mandatory).
	 * @return dev file descriptor if success and -1 otherwise.
	 */
	public int ttyOpen(int openStatus) {
		// An open descriptor is reused and openStatus is then ignored, so opening in another mode
		// needs ttyClose first.
		if (mFd <= 0) {
			if (mDevName != null && mDevName.length() > 0) {
				// Whatever the native open returns is stored as mFd and returned as is.
				mFd = nativeTtyOpen(mDevName, openStatus);
			}
		}
		// With a null or empty name nothing is opened, and the current value, initially -1, is
		// returned.
		return mFd;
	}

	/**
	 * Method to read data from the TTY device.
	 * Will use default block mode.
	 * @param buf is the data buffer (mandatory).
	 * @param len is the maximum size to read (mandatory).
	 * @return number of data byte read if success and -1 otherwise.
	 */
	public int ttyRead(byte[] buf, int len) {
		return nativeTtyRead(mFd, mReadBlock, buf, 0, len);
	}

	/**
	 * Method to read data from TTY device.
	 * Will use read block mode.
	 * @param buf is the data buffer (mandatory).
	 * @param len is the maximum size to read (mandatory).
	 * @return number of data byte read if success and -1 otherwise.
	 */
	public int ttyReadBlock(byte[] buf, int len) {
		return nativeTtyReadBlock(mFd, mReadBlock, buf, 0, len);
	}

	/**
	 * Method to write data to the TTY device.
	 * @param buf is the data buffer (mandatory).
	 * @param len is the maximum size to write (mandatory).
	 * @return number of data byte written if success and -1 otherwise.
	 */
	public int ttyWrite(byte[] buf, int len) {
		return nativeTtyWrite(mFd, buf, 0, len);
	}

	/**
	 * Method to read data from the TTY device.
	 * Will use default block mode.
	 * @param buf is the data buffer (mandatory).
	 * @param off is the offset in the buffer (mandatory).
	 * @param len is the maximum size to read (mandatory).
	 * @return number of data byte read if success and -1 otherwise.
	 */
	public int ttyRead(byte[] buf, int off, int len) {
		return nativeTtyRead(mFd, mReadBlock, buf, off, len);
	}

	/**
	 * Method to read data from TTY device.
	 * Will use read block mode.
	 * @param buf is the data buffer (mandatory).
	 * @param off is the offset in the buffer (mandatory).
	 * @param len is the maximum size to read (mandatory).
	 * @return number of data byte read if success and -1 otherwise.
	 */
	public int ttyReadBlock(byte[] buf, int off, int len) {
		return nativeTtyReadBlock(mFd, mReadBlock, buf, off, len);
	}

	/**
	 * Method to write data to the TTY device.
	 * @param buf is the data buffer (mandatory).
	 * @param off is the offset in the buffer (mandatory).
	 * @param len is the maximum size to write (mandatory).
	 * @return number of data byte written if success and -1 otherwise.
	 */
	public int ttyWrite(byte[] buf, int off, int len) {
		return nativeTtyWrite(mFd, buf, off, len);
	}

	//------------------------------------------------------------------------
	//- PUBLIC INTERNAL TTY CLASS METHODS FOR USB
	//------------------------------------------------------------------------

	/**
	 * Method change TTY mode in read blocking function for USB devices.
	 * In blocking mode the read timeout is given in milliseconds
	 * and passed as VTIME in tenths of a second.
	 * @return zero if success and -1 otherwise.
	 */
	public int ttyUsbInit(boolean ttyInBlockEn, int readTimeoutMs) {
		mReadBlock = ttyInBlockEn;
		if (ttyInBlockEn) {
			// Milliseconds become tenths by integer division, so 2500 ms gives a VTIME of 25.
			// Anything under 100 ms gives 0 while mReadBlock is still set to true.
			return nativeTtyUsbInit(mFd, BLOCK_VMIN, readTimeoutMs / 100);
		} else {
			return nativeTtyUsbInit(mFd, NOBLOCK_VMIN, NOBLOCK_VTIME);
		}
	}

	//------------------------------------------------------------------------
	//- PUBLIC INTERNAL TTY CLASS METHODS THAT USE DEFAULT OTHER SETTINGS
	//-
	//- Will call ttyInit method with other default settings.
	//------------------------------------------------------------------------

	/**
	 * Method to configure the TTY device.
	 * Will set the default blocking mode read = false.
	 * @return zero if success and -1 otherwise.
	 */
	public int ttyInit(int speed, int databits, int stopbit, int parity) {
		return ttyInit(speed, databits, stopbit, parity, DEF_READ_BLOCK);
	}

	/**
	 * Method to configure the TTY device.
	 * @param databits is the number of data bit (mandatory).
	 * @param stopbit is the number of stop bit (mandatory).
	 * @param parity is the parity (mandatory).
	 * @return zero if success and -1 otherwise.
	 */
	public int ttyInit(int speed, int databits, int stopbit, int parity, boolean ttyBlockEn) {
		if (ttyBlockEn) {
			return ttyInit(speed, databits, stopbit, parity, BLOCK_VMIN, BLOCK_VTIME);
		}
		return ttyInit(speed, databits, stopbit, parity, NOBLOCK_VMIN, NOBLOCK_VTIME);
	}

	//------------------------------------------------------------------------
	//- PUBLIC INTERNAL TTY CLASS METHODS THAT USE DEFAULT OTHER SETTINGS & USB
	//-
	//- Will call ttyInit method with other default settings.
	//------------------------------------------------------------------------

	/**
	 * Method to configure the TTY device.
	 * @param databits is the number of data bit (mandatory).
	 * @param stopbit is the number of stop bit (mandatory).
	 * @param parity is the parity (mandatory).
	 * @return zero if success and -1 otherwise.
	 */
	public int ttyInit(int speed, int databits, int stopbit, int parity, boolean ttyInBlockEn, boolean ttyRtsCts) {
		if (ttyInBlockEn) {
			return ttyInit(speed, databits, stopbit, parity, BLOCK_VMIN, BLOCK_VTIME, ttyRtsCts);
		}
		return ttyInit(speed, databits, stopbit, parity, NOBLOCK_VMIN, NOBLOCK_VTIME, ttyRtsCts);
	}

	//------------------------------------------------------------------------
	//- PUBLIC INTERNAL TTY CLASS METHODS THAT USE CUSTOM TIMEOUT FOR USB & TTY
	//------------------------------------------------------------------------

	/**
	 * Method to configure the TTY device.
	 * @param databits is the number of data bit (mandatory).
	 * @param stopbit is the number of stop bit (mandatory).
	 * @param parity is the parity (mandatory).
	 * @return zero if success and -1 otherwise.
	 */
	public int ttyInit(int speed, int databits, int stopbit, int parity, int vmin, int vtime) {
		// RTS/CTS keeps the value from the last accepted ttyInit, which is false at first, so the
		// shorter overloads never change it.
		return ttyInit(speed, databits, stopbit, parity, vmin, vtime, mRtsCts);
	}

	/**
	 * Method to configure the TTY device.
	 * @param databits is the number of data bit (mandatory).
	 * @param stopbit is the number of stop bit (mandatory).
	 * @param parity is the parity (mandatory).
	 * @return zero if success and -1 otherwise.
	 */
	public int ttyInit(int speed, int databits, int stopbit, int parity, int vmin, int vtime, boolean rtsCts) {
		int state = -1;
		// Any invalid argument returns -1 before any field or the device is touched.
		if (speed >= 0 && vmin >= 0 && vtime >= 0) {
			if (databits == TTY_CS5 || databits == TTY_CS6 || databits == TTY_CS7 || databits == TTY_CS8) {
				if (stopbit == TTY_STOPB_1 || stopbit == TTY_STOPB_2) {
					if (parity == TTY_PAR_EVEN || parity == TTY_PAR_ODD || parity == TTY_PAR_NONE) {
						// mSpeed and mRtsCts are stored before the native call, so they hold the
						// new values even if nativeTtyInit fails.
						mSpeed = speed;
						mRtsCts = rtsCts;
						// Blocking needs VMIN above zero. So 1/10 and 1/0 both count as
						// blocking, as in ttyUsbInit.
						if (vmin > 0) {
							mReadBlock = true;
						} else {
							mReadBlock = false;
						}
						state = nativeTtyInit(mFd, speed, databits, stopbit, parity, vmin, vtime, rtsCts);
					}
				}
			}
		}
		return state;
	}

	//------------------------------------------------------------------------
	//- INTERNAL NATIVE METHODS IMPLEMENTED BY THE 'ttyjni' HAL MODULE
	//------------------------------------------------------------------------

	private static native int nativeTtyClose(int fd);
	private static native int nativeTtyInit(int fd,
			int speed, int databits, int stopbit, int parity, int vmin, int vtime, boolean rtsCts);
	private static native int nativeTtyOpen(String devName, int openStatus);
	private static native int nativeTtyRead(int fd, boolean ttyBlockEn, byte[] buf, int off, int len);
	private static native int nativeTtyReadBlock(int fd, boolean ttyInBlockEn, byte[] buf, int off, int len);
	private static native int nativeTtySelect(int timeoutS);
	private static native int nativeTtySelectTimeout(int timeoutS, int timeoutMs);
	private static native int nativeTtyUsbInit(int fd, int vmin, int vtime);
	private static native int nativeTtyWrite(int fd, byte[] buf, int off, int len);

}
