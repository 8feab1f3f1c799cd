/*
 * Drives the terminal beeper through the SDK's PosAccessoryManager. The constructor caches the
 * default manager and stores its SP version string in PosConfig. One beep overload plays a single
 * tone on the calling thread, and the other plays a sequence on a background thread. setSuccBeep
 * only stores retry and timeout values in CapabilityConfig.
 */
package com.tormerix.services;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.tormerix.base.application.BaseBinder;
import com.pos.sdk.accessory.PosAccessoryManager;

import app.payment.CapabilityConfig;

import org.jetbrains.annotations.NotNull;

import app.pos.device.PosConfig;

import logging.Logger;

public class BeeperBinder extends BaseBinder {

    private PosAccessoryManager mPosAccessoryManager = null;

    public BeeperBinder(@NotNull Context context) {
        super(0);
        Logger.log(getClass(),"获取BeeperBinder");
        Logger.log(getClass(),"Get BeeperBinder");
        this.androidContext = context;
        mPosAccessoryManager = PosAccessoryManager.getDefault();
        PosConfig.getInstance().emptyText = PosAccessoryManager.getDefault().getSpVersion();
        Logger.log(getClass(),"spVersion = "+ PosConfig.getInstance().emptyText);
    }

    public void beep(int ontime, int offtime, int number,final
    int frequency,int voice) throws Exception {
        Logger.log(getClass(),"beep");
        //参数合法性检查
        validateMinNumber(ontime, "ontime", 0);
        validateMinNumber(offtime, "offtime", 0);
        validateMinNumber(number, "number", 0);
        validateMinNumber(frequency, "frequency", 0);
        validateMinNumber(voice, "voice", 0);

        // Final copies captured by the anonymous thread below; running the sequence there lets
        // beep return before the sequence ends.
        final int finalNumber = number;
        final int finalOntime = ontime;
        final int finalOfftime = offtime;

        new java.lang.Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // Plays number beeps of ontime each, sleeping offtime only between them:
                    // number 3 with offtime 200 gives two 200 ms sleeps, and number 0 plays
                    // nothing.
                    for (int i = 0; i < finalNumber; i++) {
                        mPosAccessoryManager.setBeep(true, frequency, finalOntime);
                        if (i < finalNumber - 1) {
                            java.lang.Thread.sleep(finalOfftime);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.start();

    }

    /**
     * Exposed to WebView JavaScript; plays a single tone on the calling thread, without a
     * background thread.
     */
    @JavascriptInterface
    public void beep(int time, int frequency,int voice) throws Exception {
        Logger.log(getClass(),"beep");
        //参数合法性检查
        validateMinNumber(time, "time", 0);
        validateMinNumber(frequency, "frequency", 0);
        validateMinNumber(voice, "voice", 0);

        mPosAccessoryManager.setBeep(true, frequency, time);
    }
    /**
     * Plays nothing; it only records the retry count and default timeout for other code to read.
     */
    public void setSuccBeep(int maxRetry, int defaultTimeout){
        CapabilityConfig.getInstance().setDefaultTimeout(defaultTimeout);
        CapabilityConfig.getInstance().setMaxRetry(maxRetry);
    }
}
