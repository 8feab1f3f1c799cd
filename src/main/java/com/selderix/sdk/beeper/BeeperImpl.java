/*
 * Lazily creates one shared BeeperImpl and one shared SEManager, then drives the device beeper
 * through SEManager.setBeeper, logging each request before sending it. The beep methods rely on
 * the static SEManager that getInstance creates, so getInstance has to run first.
 */
package com.selderix.sdk.beeper;

import android.device.SEManager;

import com.selderix.file.logfile;

public class BeeperImpl {
    public static BeeperImpl mBeeper;
    public static SEManager mSeManager;
    private final static  String TAG = "BeeperImpl";

    public static BeeperImpl getInstance() {
        if(mBeeper == null) {
            mBeeper = new BeeperImpl();
        }
        if(mSeManager == null) {
            mSeManager = new SEManager();
        }
        return mBeeper;
    }

    public void startBeep(int cnts,int msecTime){
        StringBuilder bu = new StringBuilder();
        bu.append(TAG);
        bu.append("startBeep ================= cnts：");
        bu.append(cnts);
        bu.append(", msecTime : ");
        bu.append(msecTime);
        logfile.printLog(bu.toString());
        // The count and duration are passed straight through, without checks on their range.
        mSeManager.setBeeper(cnts, 0xFF, msecTime);
    }

	public void stopBeep() {
		logfile.printLog(TAG + "stopBeep ================= ");
		// Zero for all three arguments is what this class sends to stop the beeper.
		mSeManager.setBeeper(0, 0, 0);
	}

}
