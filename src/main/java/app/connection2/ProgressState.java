/*
 * Lists four progress states, each with a fixed integer code from 0 to 3, and maps codes back to
 * states.
 */
package app.connection2;

public enum ProgressState
{
    NONE(0),
    IN_PROGRESS(1),
    DONE(2),
    OFF(3);

    public final int code;

    ProgressState(int code)
    {
        this.code = code;
    }

    /**
     * Any code outside 0 to 3 gives null; for example fromCode(4) returns null, so callers must
     * handle a missing state.
     */
    public static ProgressState fromCode(int code)
    {
        switch (code)
        {
            case 0:
                return NONE;
            case 1:
                return IN_PROGRESS;
            case 2:
                return DONE;
            case 3:
                return OFF;
            default:
                return null;
        }
    }

    /**
     * Fresh array on each call, in code order.
     */
    public static ProgressState[] allStates()
    {
        return new ProgressState[] { NONE, IN_PROGRESS, DONE, OFF };
    }

    public int getCode()
    {
        return code;
    }
}
