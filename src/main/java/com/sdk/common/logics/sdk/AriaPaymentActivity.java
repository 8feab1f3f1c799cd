/*
 * Hosts one payment operation on screen and returns its outcome to the activity that launched it.
 * The static create methods return AsapExecutor Initables, whose start launches this activity with
 * an operation bundle. onCreate shows the first terminal layout and, on a fresh launch only, posts
 * executeRequest, which hands the launch intent and the callback to AsapExecutor's background
 * pool. The callback, run on that pool thread, either shows a certificate-expiry form for a while
 * or sets the result and finishes. The static current reference and the lifecycle hooks keep
 * StateRouter and SdkStateRouter's stop-cashbox-on-destroy flag in step with the live instance.
 */
package com.sdk.common.logics.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import go.ActivityHolder;
import app.cashbox2.BaseActivity;
import app.log.Logger;
import nav.Navigator;
import res.R;
import ui.TerminalLayoutFragment;

import com.sdk.common.entities.Option;
import com.sdk.common.logics.common.staterouter.StateRouter;

import java.util.ArrayList;

public class AriaPaymentActivity extends BaseActivity {

    private final static String TAG = AriaPaymentActivity.class.getCanonicalName();

    /**
     * The live instance, so a result reaches the activity that replaced a recreated one.
     */
    private static volatile AriaPaymentActivity current;

    /**
     * Picks the instance registered by the latest onCreate, falling back to this one once
     * onDestroy has cleared current. A result from an operation started by an earlier, recreated
     * instance therefore lands on the activity now on screen.
     */
    private AriaPaymentActivity target() {
        AriaPaymentActivity activity = current;
        return activity != null ? activity : this;
    }

    /**
     * Called from AsapExecutor's pool thread, not the main thread. On an error, execute calls
     * showMessage first and then onResult, so the message stays visible until the result finishes
     * the activity.
     */
    private AsapExecutor.Callback callback = new AsapExecutor.Callback() {
        @Override
        public void showMessage(String message, long timeout) {
            target().showCertExpireMessage(message, timeout);
        }

        @Override
        public void onResult(int resultCode, Intent data) {
            AriaPaymentActivity activity = target();
            activity.setResult(resultCode, data);
            activity.finish();
        }
    };

    /**
     * Builds a one-option list for the "cert_expire" layout, in which control "cert_expire_msg"
     * gets param CERT_EXPIRE set to the message. It then blocks the calling thread for timeout
     * milliseconds; execute passes 5000, so onResult comes about five seconds later. An interrupt
     * ends the wait early and is otherwise ignored.
     */
    private void showCertExpireMessage(String certExpireMsg, long timeout) {
        showFragment(TerminalLayoutFragment.newInstance("cert_expire",
                new ArrayList<Option>() {{
                    add(new Option() {{
                        setControlId("cert_expire_msg");
                        setParams(new ArrayList<Option.Params>() {{
                            add(new Option.Params() {{
                                setParamId("CERT_EXPIRE");
                                setValue(certExpireMsg);
                            }});
                        }});
                    }});
                }}), false);

        try {
            Thread.sleep(timeout);
        } catch (InterruptedException e) {
            // ignore
        }
    }

    /**
     * The factories delegate to AsapExecutor, which packs the arguments into a bundle; calling
     * start on the returned Initable opens this activity for a result.
     */
    public static AsapExecutor.Initable createSale(long amount, int currency, String trxNumber) {
        return AsapExecutor.initSale(amount, currency, trxNumber);
    }

    public static AsapExecutor.Initable createPayment(long amount, int currency, String trxNumber) {
        return AsapExecutor.initPayment(amount, currency, trxNumber);
    }

    public static AsapExecutor.Initable createRefund(long amount, int currency, String rrn, String trxNumber) {
        return AsapExecutor.initRefund(amount, currency, rrn, trxNumber);
    }

    public static AsapExecutor.Initable createVoid(long amount, int currency, String receipt, String trxNumber) {
        return AsapExecutor.initVoid(amount, currency, receipt, trxNumber);
    }

    public static AsapExecutor.Initable createBalance(int currency, String trxNumber) {
        return AsapExecutor.initBalance(currency, trxNumber);
    }

    public static AsapExecutor.Initable createReconciliation(String trxNumber) {
        return AsapExecutor.initReconciliation(trxNumber);
    }

    public static AsapExecutor.Initable createLog(String trxNumber) {
        return AsapExecutor.initLog(trxNumber);
    }

    public static AsapExecutor.Initable createReport(String trxNumber, int commandMode) {
        return AsapExecutor.initReport(trxNumber, commandMode);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.getInstance().debug(TAG, "onCreate");
        // Registered before anything else, so callbacks from an operation still running for a
        // destroyed instance reach this one.
        current = this;

        setContentView(R.layout.activity_aria_payment);

        // The initial terminal layout is shown with no options while the request runs in the
        // background.
        showFragment(TerminalLayoutFragment.newInstance(String.valueOf(104), null), false);

        // A recreated activity returns here without posting executeRequest. The operation is
        // therefore submitted only on a fresh launch.
        if (hasSavedState(savedInstanceState)) {
            return;
        }

        // Posting defers the request until onCreate has returned and the main looper handles the
        // message, because new Handler() binds to the current thread's looper.
        new Handler().post(this::executeRequest);
    }

    private boolean hasSavedState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            Logger.getInstance().debug(TAG, "ON_CREATE!!!!!! savedInstanceState != null");
            return true;
        }
        Logger.getInstance().debug(TAG, "ON_CREATE!!!!!! savedInstanceState == null");
        return false;
    }

    /**
     * The launch intent carries the operation bundle under BundleInitable.BUNDLE_KEY, placed there
     * by BundleInitable.start.
     */
    private void executeRequest() {
        AsapExecutor.getInstance().execute(this.getIntent(), this.callback);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState, @NonNull PersistableBundle outPersistentState) {
        // Only logs; no operation state is saved, which is why a recreated instance does not
        // resubmit the request.
        super.onSaveInstanceState(outState, outPersistentState);
        Logger.getInstance().debug(TAG, "onSaveInstanceState");
    }

    /**
     * This and the following overrides supply BaseActivity with resource ids for colours, the
     * fragment container and the transition animations.
     */
    @Override
    public int getStatusBarColor() {
        return R.color.primary;
    }

    @Override
    public int getStatusBarErrorColor() {
        return R.color.accent;
    }

    @Override
    public int getContainerId() {
        return R.id.container;
    }

    @Override
    public int getEnterAnimation() {
        return R.anim.enter;
    }

    @Override
    public int getExitAnimation() {
        return R.anim.exit;
    }

    @Override
    public int getReplaceEnterAnimation() {
        return R.anim.pop_enter;
    }

    @Override
    public int getReplaceExitAnimation() {
        return R.anim.pop_exit;
    }

    @Override
    public void onDestroy() {
        Logger.getInstance().debug(TAG, "onDestroy");
        // The field is cleared only if it still points here; if a newer instance has already
        // registered itself, it keeps receiving callbacks.
        if (current == this) {
            current = null;
        }
        StateRouter.getInstance().onDestroy(this);
        // The flag is true while no instance is resumed and is switched back to false in onResume.
        if (StateRouter.getInstance() instanceof SdkStateRouter) {
            ((SdkStateRouter) StateRouter.getInstance()).setStopCashboxOnDestroy(true);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the default back action does not finish the activity;
        // StateRouter's listener decides what happens.
        StateRouter.getInstance().getActivityListener().onBackPressed();
    }

    @Override
    public Navigator getNavigator() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.getInstance().debug(TAG, "onResume");
        // Posting hands the activity to StateRouter only after onResume has completed.
        new Handler().post(this::resumeRouter);
        if (StateRouter.getInstance() instanceof SdkStateRouter) {
            ((SdkStateRouter) StateRouter.getInstance()).setStopCashboxOnDestroy(false);
        }
    }

    private void resumeRouter() {
        StateRouter.getInstance().onResume(new ActivityHolder(this), null);
    }
}
