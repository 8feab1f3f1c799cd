/*
 * Runs the Aria payment path on top of BasePaymentLogic. configure reads the Aria address from the
 * activity holder and registers it with ServiceConfigurator and AriaConnector, then initialises
 * payment, and marks the logic initialised only if service setup succeeded. start and stop switch
 * the processor state over EventBus and start or stop the inherited context switcher; stop also
 * posts an empty ECR result and cancels the LEDs.
 */
package com.sdk.common.logics.sdk;

import android.content.Context;
import android.util.Log;

import com.sdk.common.logics.common.LogicBase;
import com.sdk.common.logics.common.payment.BasePaymentLogic;
import com.sdk.common.logics.common.terminalfragmentlogic.TerminalFragmentLogic;
import com.sdk.common.processing.events.ContextSwitcherChangeProcessorStateEvent;
import com.sdk.common.processing.events.EcrProcessorEcrResultEvent;
import com.sdk.common.processing.events.PleaseWaitEvent;

import go.ActivityHolder;
import app.service.AriaConnector;
import app.service.CommandServiceFactory;
import app.log.Logger;
import app.network.NetworkType;
import services.ServiceConfigurator;

import org.greenrobot.eventbus.EventBus;

public class AriaPaymentLogic extends BasePaymentLogic {

    private static final String logTag = "e";

    /**
     * Set only when both registrations in initServices succeed; nothing here sets it back to
     * false.
     */
    private boolean servicesConfigured;

    public AriaPaymentLogic(TerminalFragmentLogic terminalFragmentLogic) {
        super(terminalFragmentLogic);
    }

    /**
     * Creates the shared instance lazily with double-checked locking on instanceLock; once it
     * exists, the argument is ignored and the existing object is returned.
     */
    public static AriaPaymentLogic getInstance(TerminalFragmentLogic terminalFragmentLogic) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new AriaPaymentLogic(terminalFragmentLogic);
                }
            }
        }
        return (AriaPaymentLogic) ourInstance;
    }

    @Override
    public void start() {
        Logger.getInstance().debug(logTag, "Start logic");
        // Resets the sandwich flag and posts the wait and processor-on events before the context
        // switcher, if present, is started.
        terminalFragmentLogic.setSandwichWasClicked(false);
        EventBus.getDefault().post(new PleaseWaitEvent());
        EventBus.getDefault().post(new ContextSwitcherChangeProcessorStateEvent(true));

        if (contextSwitcher != null) {
            contextSwitcher.start();
        }
    }

    @Override
    public void configure(ActivityHolder activityHolder) {
        if (isInit()) {
            return;
        }
        Logger.getInstance().debug(logTag, "Start initialization");
        // activityHolder must also be an SDKConfig, or this cast throws ClassCastException before
        // anything is configured.
        SDKConfig config = (SDKConfig) activityHolder;
        LogicBase.setConfig(activityHolder);
        Context context = activityHolder.getActivity().getApplicationContext();

        cancelLEDs();
        // initServices swallows its own exceptions; when service setup failed, configure returns
        // before setInit(true) so a later call tries again.
        initServices(context, config);
        // initPayment runs even when service setup failed; only the init flag depends on
        // servicesConfigured.
        initPayment(true);
        if (!servicesConfigured) {
            return;
        }
        setInit(true);
        Logger.getInstance().debug(logTag, "Initialization is success");
    }

    @Override
    public void stop() {
        Logger.getInstance().debug(logTag, "Stop logic");

        if (contextSwitcher != null) {
            contextSwitcher.stop();
        }
        EventBus.getDefault().post(new ContextSwitcherChangeProcessorStateEvent(false));
        EventBus.getDefault().post(new EcrProcessorEcrResultEvent(null));
        cancelLEDs();
    }

    /**
     * Both registrations use the same host, type, port and protocol. The flag is set only if
     * neither call throws, and any exception, including one from a null address, is logged instead
     * of rethrown.
     */
    private void initServices(Context context, SDKConfig sdkConfig) {
        try {
            ServiceConfigurator.configure(context, sdkConfig.getAriaAddress().getHost(), sdkConfig.getAriaAddress().getType(),
                    sdkConfig.getAriaAddress().getPort(), sdkConfig.getAriaAddress().getProtocol(), NetworkType.ANY);
            AriaConnector.INSTANCE.saveConnection(context, sdkConfig.getAriaAddress().getHost(), sdkConfig.getAriaAddress().getType(),
                    sdkConfig.getAriaAddress().getPort(), sdkConfig.getAriaAddress().getProtocol());
            servicesConfigured = true;
        } catch (Exception e) {
            Logger.getInstance().error(logTag, "initServices: " + Log.getStackTraceString(e));
        }
    }

    /**
     * Initialises CommandServiceFactory before applying the configurator defaults; failures are
     * logged at debug level and not rethrown.
     */
    public void initDefaultServices(Context context) {
        try {
            CommandServiceFactory.init(context);
            ServiceConfigurator.configureDefaults(context);
        } catch (Exception e) {
            Logger.getInstance().debug(logTag, "initServices: " + Log.getStackTraceString(e));
        }
    }

}
