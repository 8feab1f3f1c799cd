/*
 * Navigation contract: an implementation moves back, or forward to a Screen. Screen is an empty
 * marker interface. Three nested enums implement it, grouping menu, startup and input screens.
 * Each enum has an allValues method that builds a fresh array of all its constants in declaration
 * order.
 */
package nav;

public interface Navigator {
    void navigatePrevious();

    /**
     * Only the signature is fixed here; NotImplementedNavigator ignores all three arguments.
     */
    void navigateNext(Screen screen, boolean forcedNoStack, String trace);

    /**
     * Has no members, so any enum or class can serve as a navigation target by implementing it.
     */
    interface Screen {

    }

    /**
     * The trailing comments record ordinals, which follow declaration order; the two unnumbered
     * constants CONNECTION_RULES and PRINT_SETTINGS are 25 and 26.
     */
    enum MenuScreen implements Navigator.Screen {
        MENU,//0
        ADMINISTRATIVE,//1
        ARIA_SETTINGS,//2
        ABOUT_TERMINAL,//3
        NETWORK_SETTINGS,//4
        CERTS_INFO_ADM,//5
        ROOT_CERT_INFO_ADM,//6
        CAD_CERT_INFO_ADM,//7
        TERM_CERT_INFO_ADM,//8
        ENGINEER,//9
        CERTS_MANAGEMENT,//10
        CERTS_FROM_CA,//11
        CERTS_FROM_CAD,//12
        DELETE_TERM_CERT,//13
        KEYS_MANAGEMENT,//14
        ABOUT_KEYS,//15
        DELETE_KEYS,//16
        INPUT_KLK,//17
        LOAD_DUKPT,//18
        SETTINGS_DUKPT,//19
        ENGINEER_SETTINGS,//20
        LOGGER_SETTINGS,//21
        REMOTE_CA_CONNECTION_SETTINGS,//22
        ARIA_CONNECTION_SETTINGS,//23
        ARIA_CONNECTIONS,//24
        CONNECTION_RULES,
        PRINT_SETTINGS;

        /**
         * Constants are listed by hand, so a constant added to the enum must also be added here or
         * it is left out. Each call returns a new array that callers may modify freely.
         */
        public static MenuScreen[] allValues() {
            return new MenuScreen[]{
                    MenuScreen.MENU,
                    MenuScreen.ADMINISTRATIVE,
                    MenuScreen.ARIA_SETTINGS,
                    MenuScreen.ABOUT_TERMINAL,
                    MenuScreen.NETWORK_SETTINGS,
                    MenuScreen.CERTS_INFO_ADM,
                    MenuScreen.ROOT_CERT_INFO_ADM,
                    MenuScreen.CAD_CERT_INFO_ADM,
                    MenuScreen.TERM_CERT_INFO_ADM,
                    MenuScreen.ENGINEER,
                    MenuScreen.CERTS_MANAGEMENT,
                    MenuScreen.CERTS_FROM_CA,
                    MenuScreen.CERTS_FROM_CAD,
                    MenuScreen.DELETE_TERM_CERT,
                    MenuScreen.KEYS_MANAGEMENT,
                    MenuScreen.ABOUT_KEYS,
                    MenuScreen.DELETE_KEYS,
                    MenuScreen.INPUT_KLK,
                    MenuScreen.LOAD_DUKPT,
                    MenuScreen.SETTINGS_DUKPT,
                    MenuScreen.ENGINEER_SETTINGS,
                    MenuScreen.LOGGER_SETTINGS,
                    MenuScreen.REMOTE_CA_CONNECTION_SETTINGS,
                    MenuScreen.ARIA_CONNECTION_SETTINGS,
                    MenuScreen.ARIA_CONNECTIONS,
                    MenuScreen.CONNECTION_RULES,
                    MenuScreen.PRINT_SETTINGS
            };
        }
    }

    enum StartupScreen implements Navigator.Screen {
        CAD,
        START_UP,
        NO_CERTS,
        LOAD_CERTS;

        /**
         * Empty constructor; the constants carry no data.
         */
        StartupScreen() {
        }

        public static StartupScreen[] allValues() {
            return new StartupScreen[]{
                    StartupScreen.CAD,
                    StartupScreen.START_UP,
                    StartupScreen.NO_CERTS,
                    StartupScreen.LOAD_CERTS
            };
        }
    }

    /**
     * The trailing ordinals start at 0 with the unnumbered INPUT_VSN, so SETTINGS is 6.
     */
    static enum InputScreen implements Navigator.Screen {
        INPUT_VSN,
        ONBOARDING,//1
        OPERATION_LIST,//2
        CURRENCY_LIST,//3
        INPUT_AMOUNT,//4
        INPUT_RECEIPT,//5
        SETTINGS;//6

        InputScreen() {
        }

        /**
         * Hand-written like the other allValues methods, so it must be kept in step with the
         * constants above.
         */
        public static InputScreen[] allValues() {
            return new InputScreen[] {
                    InputScreen.INPUT_VSN,
                    InputScreen.ONBOARDING,
                    InputScreen.OPERATION_LIST,
                    InputScreen.CURRENCY_LIST,
                    InputScreen.INPUT_AMOUNT,
                    InputScreen.INPUT_RECEIPT,
                    InputScreen.SETTINGS
            };
        }
    }

}
