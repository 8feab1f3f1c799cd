package app.config4;

import android.content.Context;

import app.cashbox2.ConfigKeys;

/**
 * Settings of a service that has one fixed server and no connection list: the certification
 * authority address the SDK configuration gives, or, while none is given, the host connection in
 * use (file downloads go to the host).
 */
public class DefaultSettings extends SettingsBase {

    @Override
    public String getUrl(Context context) {
        String url = super.getUrl(context);
        return url.isEmpty() ? new ConfigurableSettings().getUrl(context) : url;
    }

    @Override
    protected String ipKey() {
        return ConfigKeys.CA_PREF_IP;
    }

    @Override
    protected String dnsKey() {
        return ConfigKeys.CA_PREF_DNS;
    }

    @Override
    protected String portKey() {
        return ConfigKeys.CA_PREF_PORT;
    }

    @Override
    protected String protocolKey() {
        return ConfigKeys.CA_PREF_PROTOCOL;
    }

    @Override
    protected String addressTypeKey() {
        return ConfigKeys.CA_PREF_ADDRESS_TYPE;
    }

    @Override
    protected String connectTypeKey() {
        return ConfigKeys.CA_PREF_CONNECT_TYPE;
    }
}
