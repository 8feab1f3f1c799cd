/*
 * Runs the cash-register link inside a service. It loads cashbox settings, picks a protocol
 * handler for the configured register protocol, wires it to a TransportManager and turns each
 * incoming EcrCommand into an EcrResult. The service calls create first, then handleStartCommand
 * for each start intent, and updateSettings reinstalls the handler and the command executor when
 * settings change. A command is posted on the EventBus, after which the calling thread polls
 * EcrTransactionContext until a result appears, maps its error code and timestamps it. The
 * executor picked by communication type decides whether the client app is brought back to the
 * front afterwards.
 */
package com.sdk.common.logics.common.cashboxlogic;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.sdk.common.CashboxSettings;
import com.sdk.common.entities.EcrResult;
import com.sdk.common.processing.events.ContextSwitcherIdleModeEvent;
import com.sdk.common.processing.events.EcrProcessorEcrCommandEvent;
import com.sdk.common.processing.events.EcrProcessorEcrResultEvent;
import com.sdk.common.processing.transactioncontext.EcrTransactionContext;
import com.sdk.common.utils.DateFormatter;

import app.protocol.mapper.AsapRequestHandler;
import app.command.EcrCommand;
import app.cashbox2.AppSettings;
import app.cashbox2.SettingsProvider;
import app.log.Logger;
import app.cashbox.protocol.PrivatRequestHandler;
import app.pilot.command.PilotRequestHandler;
import cashbox.CashboxBase;
import res.R;
import app.response.ErrorReason2;
import app.startup.AppContextProvider;
import cashbox3.TransportManager;

import java.util.Date;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class CashboxLogic implements CashboxEngine {
    public static final String TAG = "com.sdk.common.logics.common.cashboxlogic.a";
    public static final String CLIENT_APP_PACKAGE_EXTRA = "CLIENT_APP_PACKAGE";
    public static final String CLIENT_APP_PACKAGE_ACTIVITY_EXTRA = "CLIENT_APP_PACKAGE_ACTIVITY";
    /**
     * Extra key for the settings-reload trigger; handleStartCommand reloads settings whenever this
     * extra is present as a serializable value.
     */
    public static final String CHECK_SETTINGS_EXTRA = "CHECK_SETTINGS";
    /**
     * Single shared instance, volatile so that the double-checked locking in getInstance publishes
     * a fully built object.
     */
    public static volatile CashboxLogic instance;
    public static final Object lock = new Object();
    /**
     * Protocol handler picked by initProtocol; it is null until a known protocol is configured and
     * is set back to null when the settings give no protocol.
     */
    public CashboxBase cashbox;
    public final CashboxListener listener;
    /**
     * Static, so the client package and activity taken from a start intent persist across calls
     * until bringClientToFront reads them.
     */
    public static String clientAppPackage;
    public static String clientAppActivity;
    /**
     * Action carried by the notification's stop button; handleStartCommand compares each incoming
     * intent's action against it.
     */
    public final String stopAction = "com.sdk.common.CashboxService.StopCashbox";
    /**
     * Service component targeted by the stop PendingIntent; runStartService and runStopService
     * address the same class name.
     */
    public final String serviceClassName = "com.torrovik.cardterminal.CashboxService";
    public TransportManager transportController;

    /**
     * Static entry point that forwards to executeWithIntent, with the arguments in a different
     * order.
     */
    public static EcrResult executeWithIntentStatic(CashboxLogic cashboxLogic, Context context, EcrCommand ecrCommand) {
        return cashboxLogic.executeWithIntent(ecrCommand, context);
    }



    /**
     * Starts the cashbox service with the CHECK_SETTINGS extra set to an empty string. A String is
     * Serializable, so handleStartCommand sees a non-null extra and reloads settings. From API 26
     * a background start must use startForegroundService, and the method returns before the older
     * startService call. It does nothing when no application context is available.
     */
    public static void runStartService(CashboxLogic cashboxLogic) {
        Context context = AppContextProvider.getContext();
        if (context == null) return;
        ComponentName componentName = new ComponentName(context.getPackageName(), "com.torrovik.cardterminal.CashboxService");
        Intent intent = new Intent();
        intent.putExtra(CHECK_SETTINGS_EXTRA, "");
        intent.setComponent(componentName);
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(intent);
            return;
        }
        context.startService(intent);
    }

    /**
     * Builds the same component intent as runStartService and asks the system to stop that
     * service; it returns silently when there is no context.
     */
    public static void runStopService(CashboxLogic cashboxLogic) {
        Context context = AppContextProvider.getContext();
        if (context == null) return;
        ComponentName componentName = new ComponentName(context.getPackageName(), "com.torrovik.cardterminal.CashboxService");
        Intent intent = new Intent();
        intent.putExtra(CHECK_SETTINGS_EXTRA, "");
        intent.setComponent(componentName);
        context.stopService(intent);
    }

    /**
     * Double-checked locking: the first call's listener is kept, and every later call returns that
     * same instance and ignores its argument.
     */
    public static CashboxLogic getInstance(CashboxListener cashboxServiceListener){
        if(instance == null){
            synchronized (lock){
                if(instance == null){
                    instance = new CashboxLogic(cashboxServiceListener);
                }
            }
        }
        return instance;
    }

    public CashboxLogic(CashboxListener listener){
        this.listener = listener;
    }

    public static EcrResult executeWithoutIntentStatic(CashboxLogic cashboxLogic, Context context, EcrCommand ecrCommand) {
        return cashboxLogic.executeWithoutIntent(ecrCommand, context);
    }


    @Override
    public void create(NotificationCallback notificationCallback, Context context) {
        Logger.attach(context);
        Logger.getInstance().info(TAG,"onCreate");
        setTransportController(new TransportManager());
        showNotification(context, notificationCallback);
        updateSettings(context);
    }



    /**
     * Issues the start request from a new thread so that the caller is not blocked.
     */
    @Override
    public void startService(){
        Logger.getInstance().debug(TAG, "Start CashboxService");
        Thread th = new Thread(() -> runStartService(this));
        th.start();
    }

    @Override
    public void destroy(){
        Logger.getInstance().info(TAG,"onDestroy");
        if(transportController != null)
            transportController.stopTransport();
    }

    public final EcrResult executeWithIntentContext(Context context, EcrCommand command) {
        return executeWithIntent(command, context);
    }

    /**
     * Drives one command on the calling thread and blocks it until a result exists. Unless
     * tap2Phone is set, the terminal activity is brought forward. The command is then posted,
     * followed by a null result event, and buildResult waits for the transaction context to hold a
     * result. Afterwards null command and result events are posted again before the result is
     * returned.
     */
    public final EcrResult executeEcrCommand(EcrCommand command, Context context){
        if (!AppSettings.tap2Phone)
            bringToFront(context);

        EventBus.getDefault().post(new EcrProcessorEcrCommandEvent(command));

        EventBus.getDefault().post(new EcrProcessorEcrResultEvent(null));

        // The transaction type is copied from the command, because the result itself is built from
        // the transaction context.
        EcrResult result = buildResult();
        result.setTransactionType(command.getTransactionType());

        EventBus.getDefault().post(new EcrProcessorEcrCommandEvent(null));
        EventBus.getDefault().post(new EcrProcessorEcrResultEvent(null));

        Logger.getInstance().debug(TAG, "Ecr result is ready: " + result.toString());

        return result;
    }

    /**
     * Maps the text error code: "2000" means user cancel or timeout, "2000001" means host refusal
     * and "0" means no error. Any other value, null included, counts as a terminal refusal, so
     * "51" gives REFUSED_BY_TERMINAL.
     */
    public final ErrorReason2 mapErrorCode(String ariaErrorCode){
        if("2000".equals(ariaErrorCode)){
            return ErrorReason2.CANCELLED_BY_USER_OR_USER_TIMEOUT;
        } else if("2000001".equals(ariaErrorCode)){
            return ErrorReason2.REFUSED_BY_HOST;
        } else if("0".equals(ariaErrorCode))
            return ErrorReason2.NO_ERROR;
        return ErrorReason2.REFUSED_BY_TERMINAL;
    }

    /**
     * Starts the activity class named in AppSettings with SINGLE_TOP and NEW_TASK. An instance
     * already on top is reused, and starting from a non-activity context is allowed. The boolean
     * extra keyed by AppSettings.starFlagService is set to true.
     */
    public final void bringToFront(Context context) {
        Logger.getInstance().debug(TAG, "Move activity to front");
        Intent buyIntent = new Intent(context, AppSettings.activityClass);
        buyIntent.setAction(Intent.ACTION_MAIN);
        buyIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle extras = new Bundle();
        extras.putBoolean(AppSettings.starFlagService, true);
        buyIntent.putExtras(extras);
        context.startActivity(buyIntent);

    }

    /**
     * Builds the notification with a stop action and passes it to the callback with id 1313. The
     * notification is never posted here, so with a null callback it goes unused.
     */
    public final void showNotification(Context context, NotificationCallback notificationCallback){

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder notification;
        // From API 26 a channel is required. It is created with the notification title as both id
        // and name and with no sound, and the builder is bound to that channel id.
        if(Build.VERSION.SDK_INT >= 26) {
            NotificationChannelSupport.ensureSupported();
            String channelID = context.getString(R.string.notification_title);
            NotificationChannel channel = new NotificationChannel(
                    channelID,
                    channelID,
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(context.getString(R.string.notification_title));
            channel.setSound(null, null);
            notificationManager.createNotificationChannel(channel);
            ForegroundSupport.ensureSupported();
            notification = NotificationBuilders.createBuilder(context, context.getString(R.string.notification_title));
        } else {
            notification = new Notification.Builder(context);
        }

        Intent stopIntent = new Intent(stopAction);
        stopIntent.setComponent(new ComponentName(context.getPackageName(), serviceClassName));
        // From API 31 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is used
        // there; older versions use FLAG_ONE_SHOT.
        int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_ONE_SHOT;
        PendingIntent stopBtnIntent =
                PendingIntent.getService(context,
                        UUID.randomUUID().hashCode(),
                        stopIntent, flag);

        Notification.Action stopBtn =
                new Notification.Action(R.drawable.ic_stop,
                        context.getString(R.string.notification_stop),
                        stopBtnIntent);

        Notification notify = notification
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.notification_title))
                .setContentText(context.getString(R.string.notification_text))
                .addAction(stopBtn)
                .build();
        if(notificationCallback != null) {
            notificationCallback.onNotification(1313, notify);
        }

    }

    public TransportManager getTransportController() {
        return transportController;
    }

    public void setTransportController(TransportManager transportController) {
        this.transportController = transportController;
    }

    /**
     * Returns false when the settings lack an ECR section, when the protocol is null (which also
     * clears the handler), or when the current handler already reports the same protocol.
     * Otherwise it picks a handler by protocol and returns whether one is set. For example, a
     * switch from ASAP to PRIVAT replaces the handler and returns true.
     */
    public final boolean initProtocol(CashboxSettings cashboxSettings){
        if(cashboxSettings!=null && cashboxSettings.getEcrSettings() != null) {
            CashboxSettings.ECRSettings.CashRegisterProtocol cashRegisterProtocol = cashboxSettings.getEcrSettings().getCashRegisterProtocol();
            if(cashRegisterProtocol == null){
                Logger.getInstance().error(TAG, "Failed to init cashbox, protocol == null");
                cashbox = null;
                return false;
            }

            // Rebuilds the handler only when none exists yet or when its getSettings differs from
            // the configured protocol.
            if ((cashbox == null) ||
                    (cashbox != null && cashbox.getSettings() != cashRegisterProtocol)) {

                switch (cashRegisterProtocol) {
                    case ASAP:
                        Logger.getInstance().debug(TAG, "Init ASAP cashbox");
                        cashbox = new AsapRequestHandler();
                        break;
                    case PRIVAT:
                        Logger.getInstance().debug(TAG, "Init Private cashbox");
                        cashbox = new PrivatRequestHandler();
                        break;
                    case ARIAPILOT:
                        Logger.getInstance().debug(TAG, "Init AriaPilot cashbox");
                        cashbox = new PilotRequestHandler();
                        break;
                    default:
                        Logger.getInstance().error(TAG, "Failed to init cashbox, unknown protocol");
                        break;
                }

                if (cashbox == null) {
                    Logger.getInstance().error(TAG, "Failed to init cashbox");
                    return false;
                }else
                    return true;
            }
        }

        return false;
    }

    public final EcrResult executeWithoutIntentContext(Context context, EcrCommand ecrCommand) {
        return executeWithoutIntent(ecrCommand, context);
    }

    /**
     * No-intent flow: runs the command and leaves the foreground as it is afterwards.
     */
    public final EcrResult executeWithoutIntent(EcrCommand ecrCommand, Context context) {
        Logger.getInstance().debug(TAG, "Execute ecrCommand with not intent: " + ecrCommand.toString());

        return executeEcrCommand(ecrCommand, context);
    }

    /**
     * Returns focus to the client app recorded from a start intent. It uses the explicit activity
     * when one was given, and otherwise the package's launch intent. With no recorded package it
     * does nothing. Any exception from starting the activity is caught and its stack trace
     * printed.
     */
    public final void bringClientToFront(Context context){
        Logger.getInstance().debug(TAG, "Move client app to front");

        String packageName = "";
        try {
            if (clientAppPackage != null && !clientAppPackage.isEmpty()) {
                packageName = clientAppPackage;
                String className = clientAppActivity;
                if (className != null && !className.isEmpty()) {
                    Intent intent = new Intent();
                    intent.setClassName(packageName, className);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    context.startActivity(intent);
                } else {
                    Intent intent = context.getPackageManager()
                            .getLaunchIntentForPackage(packageName);
                    if (intent != null) {
                        // Clears the package that getLaunchIntentForPackage set, so the intent
                        // carries only its component, action and category.
                        intent.setPackage(null);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    }
                    context.startActivity(intent);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Intent flow: the same as executeWithoutIntent, but it hands focus back to the client app
     * before returning the result.
     */
    public final EcrResult executeWithIntent(EcrCommand ecrCommand, Context context) {
        Logger.getInstance().debug(TAG, "Execute ecrCommand with intent: " + ecrCommand.toString());

        EcrResult result = executeEcrCommand(ecrCommand, context);
        bringClientToFront(context);
        return result;
    }

    /**
     * Handles each start intent. A stop action from the notification only notifies the listener.
     * Any other intent updates the recorded client package and activity when those extras are
     * present, and absent extras keep the earlier values. Settings are reloaded when
     * CHECK_SETTINGS is present. A null intent, which the system passes when it restarts a sticky
     * service, is ignored.
     */
    @Override
    public int handleStartCommand(Intent intent, int flags, int startId, Context context) {
        Logger.getInstance().info(TAG,"onStartCommand");
        if(intent != null) {
            if(stopAction.equals(intent.getAction())){
                Logger.getInstance().info(TAG,"CashboxService has stopped from Notification.");
                if(listener != null)
                    listener.onStop();
                else Logger.getInstance().error(TAG, "CashboxListener is null");
            } else {
                if (intent.getStringExtra(CLIENT_APP_PACKAGE_EXTRA) != null) {
                    clientAppPackage = intent.getStringExtra(CLIENT_APP_PACKAGE_EXTRA);
                }
                if(intent.getStringExtra(CLIENT_APP_PACKAGE_ACTIVITY_EXTRA) != null) {
                    clientAppActivity =
                            intent.getStringExtra(CLIENT_APP_PACKAGE_ACTIVITY_EXTRA);
                }

                if(intent.getSerializableExtra(CHECK_SETTINGS_EXTRA) != null){
                    updateSettings(context);
                }
            }

        }
        return Service.START_STICKY;
    }

    /**
     * Reloads settings and rewires the pipeline. It pushes the print-cheque flag to the listener,
     * rebuilds the protocol handler if needed and updates the transport. When the transport
     * changed and a handler exists, it attaches the executor that matches the communication type.
     * It needs create to have set the transport controller first.
     */
    public final void updateSettings(Context context){
        CashboxSettings cashboxSettings = SettingsProvider.load(context);

        Logger.getInstance().debug(TAG, "Update cashbox settings to " + cashboxSettings.toString());

        if(cashboxSettings.getEcrSettings()!=null) {
            if (listener != null)
                listener.setPrintChequeOnTerminal(cashboxSettings.getEcrSettings().isPrintChequeOnTerminal());
            else Logger.getInstance().error(TAG, "CashboxListener is null");
        }


        boolean protocolUpdate = initProtocol(cashboxSettings);
        boolean transportUpdate = transportController.updateSettings(cashboxSettings, context);
        if(transportUpdate && cashbox != null){
            // INTENT mode uses IntentCommandExecutor, which returns focus to the client after each
            // command; every other type uses NoIntentCommandExecutor. Each branch also posts the
            // matching idle-mode event.
            if(cashboxSettings.getEcrSettings().getCommunicationType() == CashboxSettings.ECRSettings.CommunicationType.INTENT){
                EventBus.getDefault().post(new ContextSwitcherIdleModeEvent(ContextSwitcherIdleModeEvent.IdleMode.INTENT));
                cashbox.setListener(new IntentCommandExecutor(this, context));
            }
            else{
                cashbox.setListener(new NoIntentCommandExecutor(this, context));
                EventBus.getDefault().post(new ContextSwitcherIdleModeEvent(ContextSwitcherIdleModeEvent.IdleMode.NO_INTENT));
            }
        }

        // Passes the handler's own handler to the transport whenever either the protocol or the
        // transport changed, so a protocol switch with an unchanged transport still refreshes the
        // link.
        if(protocolUpdate || transportUpdate)
            if(cashbox != null)
                transportController.setCashboxHandler(cashbox.getHandler());
    }

    /**
     * Records the start time before waiting, so the device date-time stamp shows when waiting
     * began rather than when the result arrived. The formatted date and time are joined by a
     * single space.
     */
    public final EcrResult buildResult() {
        final long started = new Date().getTime();
        final EcrResult result = waitForResult();
        result.setErrorReason(mapErrorCode(result.getAriaErrCode()));
        result.setExtDeviceDateTime(
                DateFormatter.formatDate(started) + " " +
                        DateFormatter.formatTime(started));
        return result;
    }

    // Polls every 50 ms until the transaction context holds a result.
    public final EcrResult waitForResult(){
        // There is no timeout: the loop runs until a result appears, restoring the interrupt flag
        // instead of clearing it, and a new EcrResult is built from the context's result before
        // returning.
        EcrTransactionContext ecrTransactionContext = EcrTransactionContext.getInstance();

        while(ecrTransactionContext.getEcrResult() == null){
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return new EcrResult(ecrTransactionContext.getEcrResult());
    }

    @Override
    public void stopService(){
        Logger.getInstance().debug(TAG,"Stop CashboxService");
        Thread th = new Thread(() -> runStopService(this));
        th.start();
    }

    /**
     * Receives the built notification, with id 1313, from showNotification; what happens to it is
     * up to the implementer.
     */
    public interface NotificationCallback {
        void onNotification(int notificationId, final Notification notification);
    }

}
