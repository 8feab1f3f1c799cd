/*
 * Integer command identifiers, each a public static final constant whose name simply repeats its
 * own value, so the name carries no meaning beyond the number.
 */
package app.message2;

/**
 * All values lie between 6689 and 61954, so each fits in two unsigned bytes; the order of
 * declaration is not numeric order, as 7435 sits between 7432 and 7433.
 */
public class CommandCodes {
    /**
     * These are compile-time constants that Java inlines into the classes using them, so changing
     * a value requires recompiling every such caller, not only this class.
     */
    public static final int CODE_7432 = 7432;
    public static final int CODE_7435 = 7435;
    public static final int CODE_7433 = 7433;
    public static final int CODE_7434 = 7434;
    public static final int CODE_32793 = 32793;
    public static final int CODE_6704 = 6704;
    public static final int CODE_6705 = 6705;
    public static final int CODE_7598 = 7598;
    public static final int CODE_7599 = 7599;
    public static final int CODE_7596 = 7596;
    public static final int CODE_14887 = 14887;
    public static final int CODE_14888 = 14888;
    public static final int CODE_14881 = 14881;
    public static final int CODE_14882 = 14882;
    public static final int CODE_14883 = 14883;
    public static final int CODE_14884 = 14884;
    public static final int CODE_6689 = 6689;
    public static final int CODE_6690 = 6690;
    public static final int CODE_6691 = 6691;
    public static final int CODE_6697 = 6697;
    public static final int CODE_53537 = 53537;
    public static final int CODE_53538 = 53538;
    public static final int CODE_7169 = 7169;
    public static final int CODE_7170 = 7170;
    public static final int CODE_7171 = 7171;
    public static final int CODE_7172 = 7172;
    public static final int CODE_7173 = 7173;
    public static final int CODE_7174 = 7174;
    public static final int CODE_7175 = 7175;
    public static final int CODE_61697 = 61697;
    public static final int CODE_61698 = 61698;
    public static final int CODE_61953 = 61953;
    public static final int CODE_61954 = 61954;
    public static final int CODE_7425 = 7425;
    public static final int CODE_7428 = 7428;
    public static final int CODE_7429 = 7429;
}
