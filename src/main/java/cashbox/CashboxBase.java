/*
 * Abstract base for cash-register drivers. Subclasses supply their protocol settings, while the
 * base holds a callback listener and a Converter. Both fields are filled only through setters
 * after construction and stay null until then.
 */
package cashbox;

import app.cashbox2.CashboxCallbacks;

import com.sdk.common.CashboxSettings;

public abstract class CashboxBase {
    public abstract CashboxSettings.ECRSettings.CashRegisterProtocol getSettings();

    public CashboxCallbacks.CashboxListener listener;
    /**
     * Raw Converter type, so request and response types are not checked here.
     */
    public Converter handler;

    public CashboxBase() {
    }

    /**
     * The int argument is ignored, so this behaves like the no-argument constructor.
     */
    public CashboxBase(int i) {
    }

    public Converter getHandler() {
        return handler;
    }

    public void setListener(CashboxCallbacks.CashboxListener listener) {
        this.listener = listener;
    }
    public void setHandler(final Converter cashboxHandler) {
        this.handler = cashboxHandler;
    }

    public CashboxCallbacks.CashboxListener getListener() {
        return listener;
    }
}
