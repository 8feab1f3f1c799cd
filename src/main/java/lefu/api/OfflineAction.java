/*
 * Offline results: approve, refuse, switch to online, or switch to payoff.
 */
package lefu.api;

public enum OfflineAction {
    OFFLINE_APPROVE, OFFLINE_REFUSE, TURN_ONLINE, TURN_PAYOFF;
}
