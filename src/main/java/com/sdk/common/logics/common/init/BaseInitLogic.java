/*
 * Shared base for terminal initialization: postTerminalInit installs a RemoteKeyLoader, sets up
 * the database helper, resets stored files when the install flag is non-default, installs
 * configuration assets, starts the native layer and loads translations, in that order. Subclasses
 * report the outcome through successInit or failureInit, which set isInit before notifying the
 * InitCallback. Only failure also notifies the ResultCallback. clearInstance drops just the static
 * reference and does not stop or reset an existing object.
 */
package com.sdk.common.logics.common.init;

import android.content.Context;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.InitCallback;
import com.sdk.common.Translator;
import com.sdk.common.logics.common.LogicBase;
import com.sdk.common.logics.common.TerminalLogic;
import com.sdk.common.logics.common.staterouter.ResultCallback;
import com.sdk.common.utils.AssetFileInstaller;
import com.sdk.common.utils.InstallFlagHelper;

import app.cashbox2.SslConfigurator;
import app.connection.ConnectionDao;
import app.connection2.ConnectionParameters;
import app.config4.ConfigurableSettings;
import app.data.ObjectDatabaseHolder;
import app.log.Logger;
import app.service.AriaDatabaseHelper;
import app.storage2.FilesUtils;
import keystore.RemoteKeyLoader;
import nav.Navigator;
import nav.NotImplementedNavigator;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

public abstract class BaseInitLogic extends LogicBase implements TerminalLogic {

    private static final String TAG = BaseInitLogic.class.getSimpleName();

    static {
        // Loaded when the class is first initialized, so the library is in place before InitNative
        // can be called.
        System.loadLibrary("native4");
    }
    protected static volatile BaseInitLogic ourInstance = null;
    protected static final Object instanceLock = new Object();
    protected final ResultCallback actionResult;

    protected Navigator router;
    private boolean isInit;
    /**
     * Never null: the constructor sets a DefaultInitCallback, and setInitCallback substitutes one
     * for null.
     */
    protected InitCallback initCallback;

    public static void clearInstance() {
        ourInstance = null;
    }

    public BaseInitLogic(ResultCallback actionResult) {
        router = new NotImplementedNavigator();
        isInit = false;
        initCallback = new DefaultInitCallback();
        this.actionResult = actionResult;
    }

    public final void checkApiVersion(Context context) {
        // The install flag is set up from whether an RKL private key exists, so the result depends
        // on the loader that postTerminalInit installed just before.
        boolean alwaysNullableKeyUnstable = hasRklPrivateKey(context);
        InstallFlagHelper.initOnCleanInstall(context, !alwaysNullableKeyUnstable);
        boolean apiHasChanged = InstallFlagHelper.isNonDefault(context);

        if (apiHasChanged) {

            Logger.getInstance().debug(TAG, "API version has changed! Start update API version");
            // The default is stored before the files are deleted and the connection saved, and
            // saveAriaConnection blocks until its worker thread is done.
            InstallFlagHelper.storeDefault(context);
            FilesUtils.deleteFileList(context);
            saveAriaConnection(new ConnectionParameters(new ConfigurableSettings(), context));

        }
    }

    public void failureInit(String logTag, Throwable e) {
        setInit(false);
        // e.getMessage() may be null, which is logged as "null".
        initCallback.onError(e);
        actionResult.onFail();
        Logger.getInstance().debug(logTag, "Initialization failed: " + e.getMessage());
    }

    public final boolean hasRklPrivateKey(Context context) {
        return AbstractTerminal.getInstance().getCryptoDevice().getRKL().hasPrivateKey(context);
    }

    public Navigator getRouter() {
        return router;
    }

    public boolean isInit() {
        return isInit;
    }

    public void addDefaultAriaConnection(Context context) {
        saveAriaConnection(new ConnectionParameters(new ConfigurableSettings(), context));
    }

    public void postTerminalInit(Context context, boolean includeConfFiles) {

        // Must precede checkApiVersion, which asks this loader for a private key.
        AbstractTerminal.getInstance().getCryptoDevice().setRKL(new RemoteKeyLoader());
        AriaDatabaseHelper.getInstance().init(context);
        checkApiVersion(context);
        AssetFileInstaller.installConfFiles(context);
        // The conf files are installed in both cases; the "cert" asset directory is copied with
        // target "rkl" only when includeConfFiles is true.
        if (includeConfFiles) {
            AssetFileInstaller.copyAssetDir(context, "cert", "rkl");
        }

        InitNative(context);
        SslConfigurator sslConfigurator = new SslConfigurator();
        sslConfigurator.setupSentry(context);
        Translator.getInstance().load(context);
    }

    public static native void InitNative(Context context);

    public void saveAriaConnection(ConnectionParameters newConnection) {
        // Count of one: the caller waits in latch.await until the worker's finally block counts
        // down. That also happens when the DAO throws, though the exception then surfaces on the
        // worker thread, not in the caller.
        final CountDownLatch latch = new CountDownLatch(1);

        // Stores the connection on a worker thread unless a matching one is already saved
        new Thread(() -> {
            try {
            ConnectionDao connectionDao = ObjectDatabaseHolder.getInstance().getService().getConnectionDao();
            // The cast requires getAll to return an ArrayList; any other list type throws
            // ClassCastException on the worker thread.
            ArrayList<ConnectionParameters> allConnectionsFromDb = (ArrayList<ConnectionParameters>)
                    (connectionDao.getAll());

            if (!allConnectionsFromDb.isEmpty()) {
                boolean hasDefaultIpTcpConnection = false;
                for (ConnectionParameters connection : allConnectionsFromDb) {
                    // The scan stops at the first stored connection that matches, and nothing is
                    // written in that case.
                    if (connection.matchesConnection(newConnection)) {
                        hasDefaultIpTcpConnection = true;
                        break;
                    }
                }

                if (!hasDefaultIpTcpConnection) {
                    connectionDao.updateConnection(newConnection);
                }
            } else {
                connectionDao.updateConnection(newConnection);
            }
            } finally {
            latch.countDown();
            }
        }).start();
        try {
            // If the caller is interrupted, the wait ends and the method returns, possibly before
            // the save is done.
            latch.await();
        } catch (InterruptedException e) {
        }
    }

    public void setInit(boolean init) {
        isInit = init;
    }

    @Override
    public void setInitCallback(InitCallback initCallback) {
        this.initCallback = initCallback == null ? new DefaultInitCallback() : initCallback;
    }

    /**
     * Sets isInit before onSuccess, so the callback already sees true.
     */
    public void successInit(String logTag) {
        setInit(true);
        initCallback.onSuccess();
        Logger.getInstance().debug(logTag, "Initialization successful");
    }
}
