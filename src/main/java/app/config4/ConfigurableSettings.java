package app.config4;

import app.cashbox2.ConfigKeys;

/**
 * Settings of the main (Aria) host connection: the connection the switcher has chosen is saved
 * here, and the default connection is built from them.
 */
public class ConfigurableSettings extends SettingsBase {

    @Override
    protected String ipKey() {
        return ConfigKeys.PREF_IP;
    }

    @Override
    protected String dnsKey() {
        return ConfigKeys.PREF_DNS;
    }

    @Override
    protected String portKey() {
        return ConfigKeys.PREF_PORT;
    }

    @Override
    protected String protocolKey() {
        return ConfigKeys.PREF_PROTOCOL;
    }

    @Override
    protected String addressTypeKey() {
        return ConfigKeys.PREF_ADDRESS_TYPE;
    }

    @Override
    protected String connectTypeKey() {
        return ConfigKeys.PREF_CONNECT_TYPE;
    }
}
