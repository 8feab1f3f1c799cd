/*
 * Application subclass that stores itself in a static field and, at startup, reads two integer
 * flags from config.xml to decide whether to initialize the DatabaseManager and ServiceManager
 * singletons. Each flag is read twice, once for the log line and once for the check. A failure in
 * either block leads to one more init call for that manager, made regardless of the flag; a second
 * failure is only printed.
 */
package com.tormerix.base.application;

import android.app.Application;

import com.tormerix.services.ServiceManager;

import app.database.DatabaseManager;
import errors.DatabaseException;
import logging.Logger;
import app.trace.XmlConfigReader;

public class BaseApplication extends Application {
    /**
     * Null until onCreate runs; both getters return this same field.
     */
    public static BaseApplication instance = null;
    public static BaseApplication getInstance(){
        return instance ;
    }
    public static BaseApplication getApplicationInstance() {
        return instance;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the managers are initialized, so code they run can already reach the
        // application through the getters.
        instance = this;
        try {
            Logger.info(this.getClass(), "The initDataBase flag is " + (new XmlConfigReader(0).readIntConfig(getApplicationContext(), "config.xml", "initDataBase")));
            if (new XmlConfigReader(0).readIntConfig(getApplicationContext(), "config.xml", "initDataBase") == 1) {
                DatabaseManager.getInstance().init(getApplicationContext());
            }
        } catch (DatabaseException e) {
            e.printStackTrace();
            try {
                // Reached when the block above throws a DatabaseException; init is retried once
                // even if the flag was not 1. Other exception types from that block are not caught
                // here.
                DatabaseManager.getInstance().init(getApplicationContext());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        try {
            Logger.info(this.getClass(), "The initServiceManager flag is " + (new XmlConfigReader(0).readIntConfig(getApplicationContext(), "config.xml", "initServiceManager")));
            if (new XmlConfigReader(0).readIntConfig(getApplicationContext(), "config.xml", "initServiceManager") == 1) {
                ServiceManager.getInstence().init(getApplicationContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // Any Exception from the service block, including one from reading the flag, leads
                // to one unconditional retry of init.
                ServiceManager.getInstence().init(getApplicationContext());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

}
