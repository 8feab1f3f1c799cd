/*
 * Where keys are kept, passed to PinpadDevice.setKeyStorage: internal or external.
 */
package pinpad;

public enum KeyStorage {

    /**
     * 内部存储
     */
    INTERNAL,

    /**
     * 外部存储
     */
    EXTERNAL
}
