/*
 * Drives four indicator LEDs through MaxqManager, together with a shared brightness file that is
 * switched on whenever an LED is lit and switched off later by a countdown thread. Turning an LED
 * on writes "1" and sets the countdown to 600 seconds. Turning one off resets it to 20 seconds.
 * One background thread subtracts 2 every 2 seconds under the instance lock and writes "0" when
 * the count reaches zero or below.
 */
package com.selderix.sdk.led;

import android.device.MaxqManager;
import android.os.RemoteException;

import java.io.FileOutputStream;

public class LEDDriverImpl {
	public static LEDDriverImpl ledDriver = null;
	private String project;
	private static MaxqManager mMaxqManager = null;

	private static final String SYSTEM_LED_CONTROL = "sys/class/leds/ctrl/brightness";

	/**
	 * The MaxqManager is static and created once, then shared by every caller of this method.
	 */
	public static LEDDriverImpl getInstance() {

		if (ledDriver == null ) {
			ledDriver = new LEDDriverImpl();
		}

		if (mMaxqManager == null) {
			mMaxqManager = new MaxqManager();
		}
		return ledDriver;
	}

	/**
	 * Exceptions and Errors from the write are printed and swallowed, so a failed write never
	 * stops the LED update.
	 */
	private static synchronized void setBrightness(String path, byte[] data) {
		FileOutputStream fos;

		try {
			fos = new FileOutputStream(path);
			fos.write(data);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error er) {
			er.printStackTrace();
		}
	}

	private void setLight(int mNumber, boolean mIsOn) {
		if (mIsOn) {
			controlLED();
		} else {
			controOfflLED(20);
		}
		// Maps LED numbers 1 to 4 onto indices 0 to 3, so LED 4 is index 3.
		mMaxqManager.setIndicatorLED(mNumber - 1, (mIsOn ? 1 : 0));
	}

	private Thread controlThread = null;
	private int lastControlTime = 0;

	/**
	 * Starts a thread only if none is running; otherwise it just replaces the remaining time. For
	 * example, 20 gives ten 2-second ticks before "0" is written.
	 */
	private synchronized void controOfflLED(int offTimes) {
		lastControlTime = offTimes;
		if (controlThread == null) {
			controlThread = new Thread("ledControl") {
				public void run() {
					while (true) {
						try {
							sleep(2000);
						} catch (Exception e) {
						}
						synchronized (LEDDriverImpl.this) {
							lastControlTime -= 2;
							if (lastControlTime <= 0) {
								setBrightness(SYSTEM_LED_CONTROL, "0".getBytes());
								// Cleared under the same lock so that the next call starts a fresh
								// countdown thread.
								controlThread = null;
								return;
							}
						}
					}
				}
			};
			controlThread.start();
		}
	}

	private synchronized void controlLED() {
		setBrightness(SYSTEM_LED_CONTROL, "1".getBytes());
		controOfflLED(600);
	}

	public void turnOn(int mNumber) throws RemoteException {
		// Numbers outside 1 to 4 are ignored without any error.
		if (mNumber >= 1 && 4 >= mNumber) {
			setLight(mNumber, true);
		}
	}

	public void turnOff(int mNumber) throws RemoteException {
		if (mNumber >= 1 && 4 >= mNumber) {
			setLight(mNumber, false);
		}
	}


}
