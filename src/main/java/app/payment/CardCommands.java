/*
 * String command names held as constants; an equals comparison is case-sensitive, and CMD_PBOC is
 * the only upper-case value, so it must be matched exactly as written.
 */
package app.payment;

public class CardCommands {
	/** Card operation commands */
	public static final String CMD_SEARCH_MAG_CARD = "search_mag_card";
	public static final String CMD_SEARCH_IC_CARD = "search_ic_card";
	public static final String CMD_SEARCH_RF_CARD = "search_rf_card";
	public static final String CMD_ACTIVATE_RF_CARD = "activate_rf_card";
	public static final String CMD_CARD_SEARCH = "card_search";
	public static final String CMD_POWER_UP_ICCARD = "power_up_iccard";
	public static final String CMD_PBOC = "PBOC";
}
