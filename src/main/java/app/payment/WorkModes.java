package app.payment;

/**
 * Work modes of a transaction (TransState.workMode).
 */
public class WorkModes {
    public static final int DEFAULT_WORK_MODE = 0;
}
