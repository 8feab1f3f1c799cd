/*
 * Looks up the value of a DeviceParam, returned as an untyped Object.
 */
package config3;

public interface ParamProvider {
    Object getValue(DeviceParam deviceParam);
}
