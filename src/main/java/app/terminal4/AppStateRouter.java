/*
 * Builds a single shared router and wires its logics together: a form logic backed by the global
 * store, a force-stop listener, the init logic and a payment logic built on the form logic.
 * Activity lifecycle callbacks run the default router behaviour and then act on the store and the
 * cashbox service. onSuccess and onFail move between the INIT and PAYMENT logics, each time
 * stopping the current initializer, changing the logic, then configuring and starting the
 * initializer with the shared config.
 */
package app.terminal4;

import androidx.appcompat.app.AppCompatActivity;

import com.torrovik.cardterminal.hal.InitCallback;
import com.sdk.common.logics.common.LogicBase;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.logics.common.staterouter.StateRouterErrorCode;
import com.sdk.common.logics.common.staterouter.StateRouterException;
import com.sdk.common.processing.events.TerminalFragmentLogicHandleExceptionEvent;

import app.cashbox2.AppSettings;
import app.core.GlobalManager;
import app.log.Logger;
import app.terminal3.TerminalFormLogic;
import go.ActivityHolder;
import nav.Navigator;

import org.greenrobot.eventbus.EventBus;

// Router implemented as a singleton
public class AppStateRouter extends StateRouter {

    public final static String TAG = "d";

    public AppStateRouter() {
    }

    /**
     * Double-checked locking: only the first call uses globalManager, and later calls return the
     * existing instance and ignore the argument.
     */
    public static AppStateRouter getInstance(GlobalManager globalManager) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new AppStateRouter();

                    //create initLogic and paymentLogic
                    TerminalFormLogic terminalFormLogic = TerminalFormLogic.getInstance(
                            (AppStateRouter) ourInstance,
                            (AppStateRouter) ourInstance,
                            globalManager.getStore()
                    );

                    ForceStopLogic<AppStateRouter> logic = new ForceStopLogic<>(ourInstance);
                    ourInstance.init(globalManager,logic, null, null,TerminalInitLogic.getInstance(ourInstance), PaymentLogic.getInstance(terminalFormLogic));
                }
            }
        }

        return (AppStateRouter) ourInstance;
    }

    @Override
    public void onDestroy(AppCompatActivity appCompatActivity) {
        Logger.getInstance().debug(TAG, "onDestroy");

        defaultDestroy();
        // The default teardown runs first; the cashbox service is stopped and the store destroyed
        // afterwards.
        cashboxLogic.stopService();

        globalManager.getStore().destroy();
    }

    @Override
    public void onResume(ActivityHolder ConfigHolder, InitCallback initCallback) {
        Logger.getInstance().debug(TAG, "onResume");

        // The store is resumed only when the launcher setting is on.
        if (AppSettings.launcher) {
            globalManager.getStore().resume();
        }

        defaultResume(ConfigHolder,initCallback);
    }

    @Override
    public void onSuccess() {
        Logger.getInstance().debug(TAG, "onSuccess");

        ActivityHolder ConfigHolder = LogicBase.getConfig();
        // The running initializer is stopped before changeLogic, so the new logic is configured
        // and started only after the old one has been halted.
        initializer.stop();

        if (isInitLogic()) {
        // Upon successful completion of initialization, PaymentLogic is launched
            changeLogic(StateRouter.LogicType.PAYMENT);
            initializer.configure(ConfigHolder);
            initializer.start();
        } else if (isPaymentLogic()) {
            // Going back to init logic after payment
            changeLogic(StateRouter.LogicType.INIT);
            initializer.configure(ConfigHolder);
            initializer.start();
            // Passes the initialization state
            initLogic.getRouter().navigateNext(Navigator.StartupScreen.START_UP, false, null);
        }
    }

    @Override
    public void onFail() {
        Logger.getInstance().debug(TAG, "onFail");

        ActivityHolder ConfigHolder = LogicBase.getConfig();
        initializer.stop();

        // Both branches need a successful terminal init; otherwise nothing happens beyond stopping
        // the initializer. An init failure posts an error event without switching logic.
        if (isInitLogic() && isSuccessTerminalInit()) {
            // Terminal initialization failed
            EventBus.getDefault().post(new TerminalFragmentLogicHandleExceptionEvent(new StateRouterException(
                    StateRouterErrorCode.INITIALIZATION_FAIL)));
        } else if (isPaymentLogic() && isSuccessTerminalInit()) {
        // If PaymentLogic failed and successTerminalInit=true, we need to switch to InitLogic
            changeLogic(StateRouter.LogicType.INIT);
            initializer.configure(ConfigHolder);
            initializer.start();
            // Passes the initialization state
            initLogic.getRouter().navigateNext(Navigator.StartupScreen.START_UP, false, null);
        }
    }

}
