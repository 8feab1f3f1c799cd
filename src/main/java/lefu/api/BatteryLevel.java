/*
 * Six battery states, declared from bad battery up to full.
 */
package lefu.api;

public enum BatteryLevel {
    BAD_BATTERY,
    NEED_CHARGE,
    LOW_BATTERY,
    NORMAL_BATTERY,
    HIGH_BATTERY,
    FULL_BATTERY
}
