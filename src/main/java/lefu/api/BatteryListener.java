/*
 * Callback receiving a BatteryLevel; extends EmvCallback like its sibling listeners.
 */
package lefu.api;

public interface BatteryListener extends EmvCallback {
    void onBatteryLevel(BatteryLevel level);
}
