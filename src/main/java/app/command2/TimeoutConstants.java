/*
 * Timeout values in milliseconds, some defined as aliases or multiples of others.
 */
package app.command2;

// Таймауты в миллисекундах
public class TimeoutConstants {

    public static final int TIMEOUT_30000_MS = 30000;
    public static final int TIMEOUT_10000_MS = 10000;
    public static final int TIMEOUT_1500_MS = 1500;
    public static final int TIMEOUT_3000_MS = 3000;
    public static final int TIMEOUT_DEFAULT = 15000;
    public static final int TIMEOUT_180000_MS = 180000;

	/**
	 * Aliases share one value, so changing TIMEOUT_30000_MS changes all four.
	 */
	public static final int TIMEOUT_30000_MS_2 = TIMEOUT_30000_MS;
	public static final int TIMEOUT_30000_MS_3 = TIMEOUT_30000_MS;
	public static final int TIMEOUT_30000_MS_4 = TIMEOUT_30000_MS;
    public static final int TIMEOUT_30000_MS_5 = TIMEOUT_30000_MS;

    public static final int TIMEOUT_100_MS = 100;
    public static final int TIMEOUT_2500_MS = 2500;
    public static final int TIMEOUT_1500_MS_2 = TIMEOUT_1500_MS;
    public static final int TIMEOUT_90000_MS = 90000;
    public static final int TIMEOUT_300000_MS = 300000;
	/**
	 * Derived from TIMEOUT_DEFAULT: 15000 × 3 = 45000, so changing the default would make this
	 * name wrong.
	 */
	public static final int TIMEOUT_45000_MS = TIMEOUT_DEFAULT * 3;
	public static final int TIMEOUT_45000_MS_2 = TIMEOUT_45000_MS;
	/**
	 * 15000 × 4 = 60000, tied to TIMEOUT_DEFAULT in the same way.
	 */
	public static final int TIMEOUT_60000_MS = TIMEOUT_DEFAULT * 4;
	public static final int TIMEOUT_3500_MS = 3500;
    /**
     * When getTimeoutMillis returns zero, BaseCommand.execute passes null as the activity wait
     * timeout.
     */
    public static final int TIMEOUT_ZERO = 0;
}
