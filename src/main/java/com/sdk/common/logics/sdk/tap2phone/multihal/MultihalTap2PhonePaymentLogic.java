/*
 * Multihal variant of the tap2phone payment logic. configure stores the holder in LogicBase, runs
 * initPayment(false) and initDefaultServices, then marks the logic initialised. It leaves out the
 * Tap2PhoneCertificates.configureTerminal step that the parent's configure performs.
 */
package com.sdk.common.logics.sdk.tap2phone.multihal;

import android.content.Context;

import com.sdk.common.logics.common.LogicBase;
import com.sdk.common.logics.common.payment.BasePaymentLogic;
import com.sdk.common.logics.common.terminalfragmentlogic.TerminalFragmentLogic;
import com.sdk.common.logics.sdk.tap2phone.standard.Tap2PhonePaymentLogic;

import go.ActivityHolder;

import app.log.Logger;

public class MultihalTap2PhonePaymentLogic extends Tap2PhonePaymentLogic {

    private static final String TAG = "b";

    /**
     * Shares BasePaymentLogic.ourInstance with Tap2PhonePaymentLogic.getInstance under
     * double-checked locking. Whichever factory runs first decides the class, and a later call
     * through the other factory fails the cast.
     */
    public static MultihalTap2PhonePaymentLogic getMultihalInstance(TerminalFragmentLogic terminalFragmentLogic){
        if(BasePaymentLogic.ourInstance == null){
            synchronized (BasePaymentLogic.instanceLock){
                if(BasePaymentLogic.ourInstance == null){
                    BasePaymentLogic.ourInstance = new MultihalTap2PhonePaymentLogic(terminalFragmentLogic);
                }
            }
        }

        return  (MultihalTap2PhonePaymentLogic) BasePaymentLogic.ourInstance;
    }

    public MultihalTap2PhonePaymentLogic(TerminalFragmentLogic terminalFragmentLogic) {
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
        // setInit runs only after every step above, so if one of them throws, the next configure
        // call repeats the whole sequence.
        setInit(true);

        Logger.getInstance().debug(TAG, "Initialization is success");
    }
}
