package app.pboc;

import android.content.Intent;

import callback.EventListener;
import logging.Logger;

/**
 * Hands the events of the PBOC / EMV / contactless kernels to the listener that the PBOC binder set
 * for the running transaction. Events without a listener are dropped.
 */
public class EventDispatcher {

    private static EventDispatcher instance;
    private EventListener listener;

    public static synchronized EventDispatcher getInstance() {
        if (instance == null) {
            instance = new EventDispatcher();
        }
        return instance;
    }

    public synchronized void setListener(EventListener listener) {
        this.listener = listener;
    }

    public synchronized EventListener getListener() {
        return listener;
    }

    private void deliver(int what, Object arg1, Object arg2) {
        EventListener l = getListener();
        Logger.info(EventDispatcher.class, "event " + what + " " + arg1);
        if (l != null) {
            l.onEvent(what, arg1, arg2);
        }
    }

    public void dispatch(int what) {
        deliver(what, null, null);
    }

    public void sendSignal(int what) {
        deliver(what, null, null);
    }

    public void dispatchEx(int what, Object arg1, Object arg2) {
        deliver(what, arg1, arg2);
    }

    public void dispatchValue(int what, Object arg1, Object arg2) {
        deliver(what, arg1, arg2);
    }

    public void dispatchIntent(int what, Object intent) {
        deliver(what, intent, null);
    }

    public void sendIntent(int what, Intent intent) {
        deliver(what, intent, null);
    }

    public void dispatchText(int what, String text) {
        deliver(what, text, null);
    }

    public void notifyStatus(int what, Object value) {
        deliver(what, value, null);
    }

    /**
     * A transaction outcome: what 8 with the result code (513 approved, 514 declined, 516
     * terminated ...) and its data.
     */
    public void sendMessage(int what, int code, Intent intent) {
        deliver(what, code, intent);
    }
}
