/*
 * Lists the nine supported terminal kinds; TAP2PHONE is the one SdkFacade handles apart from all
 * others.
 */
package dordetix;

public enum TerminalType {
    CENTERM_K10,
    INGENICO_DX_8000,
    DORVOVAN_N5,
    SMART_PEAK_P2000L,
    SUNMI_P2,
    TOPWISE_T1,
    SELDERIX_I9100,
    TAP2PHONE,
    MOREFUN;

    /**
     * Returns a new array on each call in declaration order, matching values().
     */
    public static TerminalType[] allTypes(){
        return new TerminalType[]{CENTERM_K10, INGENICO_DX_8000, DORVOVAN_N5, SMART_PEAK_P2000L, SUNMI_P2, TOPWISE_T1, SELDERIX_I9100, TAP2PHONE, MOREFUN};
    }
}
