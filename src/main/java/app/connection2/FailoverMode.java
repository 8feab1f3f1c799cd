/*
 * Lists the failover modes and converts between each mode and its text label, which is spelled
 * exactly like the constant's name.
 */
package app.connection2;

public enum FailoverMode
{
    CYCLE_PRIMARY("CYCLE_PRIMARY"),
    CYCLE_SUCCESS("CYCLE_SUCCESS"),
    PRIMARY_ONLY("PRIMARY_ONLY");

    public final String label;

    FailoverMode(String label)
    {
        this.label = label;
    }

    /**
     * Matching is exact and case-sensitive, so any unknown label gives null. A null label throws,
     * because a switch on a null String does.
     */
    public static FailoverMode fromLabel(String label)
    {
        switch (label)
        {
            case "CYCLE_PRIMARY":
                return CYCLE_PRIMARY;
            case "CYCLE_SUCCESS":
                return CYCLE_SUCCESS;
            case "PRIMARY_ONLY":
                return PRIMARY_ONLY;
            default:
                return null;
        }
    }

    /**
     * Builds a new array on every call, in declaration order.
     */
    public static FailoverMode[] allModes()
    {
        return new FailoverMode[] { CYCLE_PRIMARY, CYCLE_SUCCESS, PRIMARY_ONLY };
    }

    public String getLabel()
    {
        return label;
    }
}
