package lefu.api;

/**
 * Argument-free EmvCallback subinterface; onLogin passes nothing to implementers.
 */
public interface LoginListener extends EmvCallback {
    void onLogin();
}
