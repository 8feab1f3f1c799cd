/*
 * Shared payment logic with a one-time configure and a start/stop pair. configure records the
 * config, cancels the LEDs and sets up payment, then marks itself initialised. start clears the
 * fragment's click flag, starts the cashbox service, announces the processor as active and starts
 * the context switcher if one exists. stop undoes this in reverse order.
 */
package app.terminal4;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.sdk.common.logics.common.LogicBase;
import com.sdk.common.logics.common.payment.BasePaymentLogic;
import com.sdk.common.logics.common.terminalfragmentlogic.TerminalFragmentLogic;
import com.sdk.common.processing.events.ContextSwitcherChangeProcessorStateEvent;
import com.sdk.common.processing.events.EcrProcessorEcrResultEvent;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

import app.log.Logger;
import go.ActivityHolder;

public class PaymentLogic extends BasePaymentLogic{

    public static final String TAG = "c";

    public PaymentLogic(TerminalFragmentLogic terminalFragmentLogic) {
        super(terminalFragmentLogic);
    }

    /**
     * The first call's fragment logic is kept, and later arguments are ignored.
     */
    public static PaymentLogic getInstance(TerminalFragmentLogic terminalFragmentLogic) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new PaymentLogic(terminalFragmentLogic);
                }
            }
        }

        return (PaymentLogic) ourInstance;
    }

    @Override
    public void configure(final ActivityHolder config) {
        if (isInit()) {
            return;
        }
        Logger.getInstance().debug(TAG, "Start initialization");

        LogicBase.setConfig(config);

        config.getActivity().getApplicationContext();

        cancelLEDs();

        initPayment(false);

        // The flag is set only after setup finishes, so if initPayment throws, the next configure
        // call runs setup again.
        setInit(true);

        Logger.getInstance().debug(TAG, "Initialization is success");
    }

    @Override
    public void start() {
        Logger.getInstance().debug(TAG, "Start logic");

        terminalFragmentLogic.setSandwichWasClicked(false);
        cashboxLogic.startService();

        EventBus.getDefault().post(new ContextSwitcherChangeProcessorStateEvent(true));
        if (contextSwitcher != null) {
            contextSwitcher.start();
        }
    }

    @Override
    public void stop() {
        Logger.getInstance().debug(TAG, "Stop logic");

        if (contextSwitcher != null) {
            contextSwitcher.stop();
        }
        EventBus.getDefault().post(new ContextSwitcherChangeProcessorStateEvent(false));
        // A null ECR result is posted after the inactive-state event when the logic stops.
        EventBus.getDefault().post(new EcrProcessorEcrResultEvent(null));

        // LEDs are not cancelled on morefun devices
        if (!Objects.equals(AbstractTerminal.getInstance().getVendor(), "morefun")) {
            cancelLEDs();
        }
    }

}
