/*
 * Key names for stored preference settings.
 */
package com.torrovik.cardterminal.hal;

public class PreferencesConstants {
    public static String SETTING_USE_DUKPT = "SETTING_USE_DUKPT";
    public static String SETTING_DUKPT_PORT = "SETTING_DUKPT_PORT";
    public static String SETTING_AUTOLOAD_CHECK = "SETTING_AUTOLOAD_CHECK";
    /**
     * The stored key drops the _CHECK suffix, so look it up by this constant, not by the
     * constant's name.
     */
    public static String SETTING_KEEP_SCREEN_ON_CHECK = "SETTING_KEEP_SCREEN_ON";
}
