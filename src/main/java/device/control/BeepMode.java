package device.control;

/**
 * 蜂鸣器的模式
 * Beep mode enum.
 */
public enum BeepMode {
    /**
     * 使用蜂鸣器默认音量
     */
    BEEP_MODE_SYSTEM_DEFAULT,
    /**
     * 使用自定义音量，音量值为{@code volume}的取值。
     */
    BEEP_MODE_CUSTOM,
    /**
     * 使用系统音量
     */
    BEEP_MODE_SYSTEM_VOLUME
}
