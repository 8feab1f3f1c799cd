package com.sdk.common.processing;

import android.content.Context;

import app.storage.SharedPrefs;

/**
 * The type EcrSettings.
 * Class for store ecr settings.
 */
public class EcrSettings {

    /**
     * Every key below is also used as the fallback key in SharedPrefs calls; ecrFallbackKey and
     * wantEcrFallbackKey hold the same strings as ecrKey and wantEcrKey.
     */
    private final String tag = EcrSettings.class.getCanonicalName();
    private final String contextSwitcherKey = "CONTEXT_SWITCHER";
    private final String contextTypeKey = "CONTEXT_TYPE";
    private final String preContextSwitcherKey = "PRE_CONTEXT_SWITCHER";
    private final String preContextTypeKey = "PRE_CONTEXT_TYPE";
    private final String ecrKey = "IS_ECR";
    private final String ecrFallbackKey = "IS_ECR";
    private final String wantEcrKey = "IS_WANT_ECR";
    private final String wantEcrFallbackKey = "IS_WANT_ECR";
    private final SharedPrefs store = SharedPrefs.getInstance();
    private static volatile EcrSettings instance;
    private static final Object instanceLock = new Object();

    /**
     * The constructor is public, so instances other than the shared one can still be created.
     */
    public EcrSettings() {
    }

    /**
     * Returns the single shared instance of this class.
     *
     * @return {@link EcrSettings}
     */
    public static EcrSettings getInstance() {
        // Double-checked locking: the volatile field with a local copy means the common path reads
        // it once without taking the lock.
        EcrSettings res = instance;
        if (res == null) {
            synchronized (instanceLock) {
                res = instance;
                if (res == null) {
                    instance = res = new EcrSettings();
                }
            }
        }
        return res;
    }


    /***
     * Gets context type.
     *
     * @param context *
     * @return - return type of context
     *  @see TransactionProcessor.ContextType
     */
    public TransactionProcessor.ContextType getContextType(Context context){
        String type = store.getString(contextTypeKey, context, contextSwitcherKey);
        // Nothing stored, or an empty string, defaults to ONLINE.
        if(type == null || type.isEmpty()){
            return TransactionProcessor.ContextType.ONLINE;
        }else{
            // valueOf needs the stored string to equal a constant name exactly, or it throws
            // IllegalArgumentException; setContextType writes getValue(), so that must produce the
            // name.
            return TransactionProcessor.ContextType.valueOf(type);
        }
    }
    /***
     * Returns the context type that was used before.
     *
     * @param context *
     * @return - return type of context
     *  @see TransactionProcessor.ContextType
     */
    public TransactionProcessor.ContextType getPreContextType(Context context){
        String type = store.getString(preContextTypeKey, context, preContextSwitcherKey);
        if(type == null || type.isEmpty()){
            // Unlike getContextType there is no default: callers get null when nothing was stored.
            return null;
        }else{
            return TransactionProcessor.ContextType.valueOf(type);
        }
    }

    /**
     * Method to get information about whether there is an ECR connection or not.
     * @param context *
     * @return (true - ECR connect or false - not).
     */
    public boolean isEcr(Context context) {
        // This checks only that the key exists, through hasKey, not the stored boolean;
        // isEcrFallback reads the value.
        return store.hasKey(ecrKey, context, ecrFallbackKey);
    }

    /**
     * Method to get a fallback value of the ECR availability.
     * @param context *
     * @return (true - ECR connect or false - not).
     */
    public boolean isEcrFallback(Context context) {
        return store.getBoolean(ecrKey, context, ecrFallbackKey);
    }

    /**
     * Method to get the value whether an ECR connection will be or not.
     * @param context *
     * @return (true - ECR connect or false - not).
     */
    public boolean isWantEcr(Context context) {
        return store.getBoolean(wantEcrKey, context, wantEcrFallbackKey);
    }

    /**
     * Method to set whether an ECR connection will be used.
     * @param context *
     * @param wantEcr *
     */
    public void setWantEcr(Context context, boolean wantEcr) {
        store.putBoolean(wantEcrKey, wantEcr, context, wantEcrFallbackKey);
    }

    public void setPreContextType(Context context, TransactionProcessor.ContextType preType){
        // preType must be non-null, since getValue() is called on it.
        store.putString(preContextTypeKey, preType.getValue(), context, preContextSwitcherKey);
    }

    public void setContextType(Context context, TransactionProcessor.ContextType type){
        store.putString(contextTypeKey, type.getValue(), context, contextSwitcherKey);
    }
    public void setEcr(Context context, boolean isEcr) {
        store.putBoolean(ecrKey, isEcr, context, ecrFallbackKey);
    }
}
