/*
 * Activity base class that finishes itself after a stretch of user inactivity. The timer is a
 * delayed MSG_TIMEOUT message on the handler: resetTimer removes any pending one and posts a new
 * one timeoutSec seconds ahead. Touches, key releases, activity results, resume and setTimeoutSec
 * all restart it. Pausing, saving state, leaving and destroying remove the pending message, so the
 * timeout does not fire while the screen is away. Subclasses can override finishOnTimeout to
 * change what expiry does.
 */
package com.tormerix.base.application;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;

import logging.Logger;
import app.pos.device.PosConfig;

public class TimeoutActivity extends Activity {

    public PosConfig session;


	public static final int MSG_TIMEOUT = 30;
	/**
	 * Seconds, not milliseconds; stays 0 unless onCreate or setTimeoutSec changes it.
	 */
	public long timeoutSec = 0;
	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread creating
	 * the activity; messages other than MSG_TIMEOUT are ignored.
	 */
	public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_TIMEOUT:
                finishOnTimeout();
                break;
            default:
                break;
            }
        }
    };


    public Handler getHandler() {
        return handler;
    }




    public long getTimeoutSec() {
        return timeoutSec;
    }

    public  void finishOnTimeout(){
        finish();
    }

    public void  resetTimer(){
        handler.removeMessages(MSG_TIMEOUT);
        // Removing first keeps at most one timeout pending. Example: timeoutSec 60 posts the
        // message 60000 ms ahead.
        handler.sendEmptyMessageDelayed(MSG_TIMEOUT, timeoutSec * 1000);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // dispatchTouchEvent sees every touch before child views consume it, so touches handled by
        // views also restart the timer, which onTouchEvent alone would miss.
        resetTimer();
        return super.dispatchTouchEvent(ev);
    }


    public void setTimeoutSec(long timeoutSec){
        this.timeoutSec = timeoutSec;
        Logger.info(this.getClass(), "setTimeoutSec" +timeoutSec);
        resetTimer();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        resetTimer();
        super.onActivityResult(requestCode, resultCode, data);

    }



    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        session = PosConfig.getInstance();

        // The 60-second timeout is set only when PosConfig has a keyManager; otherwise timeoutSec
        // keeps its earlier value.
        if(session.keyManager != null) {
            timeoutSec = 60;

        }

        // Locks the screen orientation so the device sensor does not rotate it.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
    }

    @Override
    public void onDestroy() {
        Logger.info(this.getClass(), "onDestroy");
        handler.removeMessages(MSG_TIMEOUT);
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Logger.info(this.getClass(), "onKeyUp"+keyCode);
        resetTimer();
        return super.onKeyUp(keyCode, event);
    }


    @Override
    public void onPause() {
        Logger.info(TimeoutActivity.class, "onPause");
        // Cancels the pending timeout; onResume posts a fresh one with the full delay.
        handler.removeMessages(MSG_TIMEOUT);
        super.onPause();
    }

    @Override
    public void onResume() {
        Logger.info(this.getClass(), "onResume");
        resetTimer();
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.info(this.getClass(), "onSaveInstanceState");
        handler.removeMessages(MSG_TIMEOUT);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger.info(this.getClass(), "onTouchEvent");
        resetTimer();
        return super.onTouchEvent(event);
    }

    @Override
    public void onUserLeaveHint() {
        Logger.info(this.getClass(), "onUserLeaveHint");
        // Cancels the timeout when the user moves away from the activity, such as by pressing
        // Home.
        handler.removeMessages(MSG_TIMEOUT);
        super.onUserLeaveHint();
    }

}
