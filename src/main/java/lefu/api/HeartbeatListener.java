package lefu.api;

/**
 * Argument-free EmvCallback subinterface; onHeartbeat passes nothing to implementers.
 */
public interface HeartbeatListener extends EmvCallback {
    void onHeartbeat();
}
