/*
 * Standard tap2phone payment logic on top of AriaPaymentLogic. configure stores the holder in
 * LogicBase, runs initPayment(false) and initDefaultServices, configures the AsapClient through
 * Tap2PhoneCertificates, and marks the logic initialised. Once isInit is true, later configure
 * calls return at once.
 */
package com.sdk.common.logics.sdk.tap2phone.standard;

import android.content.Context;

import com.sdk.common.logics.common.LogicBase;
import com.sdk.common.logics.common.payment.BasePaymentLogic;
import com.sdk.common.logics.common.terminalfragmentlogic.TerminalFragmentLogic;
import com.sdk.common.logics.sdk.AriaPaymentLogic;

import go.ActivityHolder;

import app.log.Logger;

public class Tap2PhonePaymentLogic extends AriaPaymentLogic {

    private static final String TAG = "c";

    /**
     * Fills the same BasePaymentLogic.ourInstance slot as the multihal factory. The first factory
     * called fixes the class, and the other factory's cast then fails.
     */
    public static Tap2PhonePaymentLogic getInstance(TerminalFragmentLogic terminalFragmentLogic){
        if(BasePaymentLogic.ourInstance == null){
            synchronized (BasePaymentLogic.instanceLock){
                if(BasePaymentLogic.ourInstance == null){
                    BasePaymentLogic.ourInstance = new Tap2PhonePaymentLogic(terminalFragmentLogic);
                }
            }
        }

        return  (Tap2PhonePaymentLogic) BasePaymentLogic.ourInstance;
    }

    public Tap2PhonePaymentLogic(TerminalFragmentLogic terminalFragmentLogic) {
        super(terminalFragmentLogic);
    }

    @Override
    public void configure(final ActivityHolder config) {
        if (isInit()) return;

        Logger.getInstance().debug(TAG, "Start initialization");

        LogicBase.setConfig(config);
        final Context context = config.getActivity().getApplicationContext();
        initPayment(false);
        initDefaultServices(context);

        // configureTerminal catches and prints its own exceptions, so setInit(true) is still
        // reached when certificates or the key could not be loaded.
        final Tap2PhoneCertificates certificates = new Tap2PhoneCertificates();
        certificates.configureTerminal(context);

        setInit(true);
        Logger.getInstance().debug(TAG, "Initialization is success");
    }
}
