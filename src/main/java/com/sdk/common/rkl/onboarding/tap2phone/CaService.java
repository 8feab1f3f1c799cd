package com.sdk.common.rkl.onboarding.tap2phone;

import android.content.Context;

import app.cashbox2.ConfigKeys;
import app.exceptions.NotInitializedException;
import app.network.ResolverType;
import app.network.UrlScheme;
import app.config4.DefaultSettings;
import app.config4.SettingsBase;
import app.network.NetworkType;
import transport.AddressException;

/**
 * The CA service of the Tap2Phone onboarding: init reads the CA address from the CA_PREF
 * settings; the registration calls are available only after a successful init.
 */
public class CaService {

    private static final CaService INSTANCE = new CaService();

    private RegistrationService registrationService;

    public static CaService getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) throws AddressException {
        RegistrationService service = new CaRegistrationService();
        service.applyConnection(context);
        registrationService = service;
    }

    public synchronized RegistrationService getRegistrationService() throws NotInitializedException {
        if (registrationService == null)
            throw new NotInitializedException();
        return registrationService;
    }

    static class CaRegistrationService extends RegistrationService {

        CaRegistrationService() {
            super(null);
        }

        @Override
        public void applyConnection(Context context) throws AddressException {
            super.applyConnection(context);
            if (baseUrl == null || baseUrl.isEmpty())
                throw new AddressException();
        }

        @Override
        public void saveConnection(Context context, String address, ResolverType addressType, String port, UrlScheme protocol) {
            new DefaultSettings().saveSettings(context, address, addressType, port, protocol, NetworkType.ANY);
        }

        @Override
        public com.google.gson.Gson buildGson() {
            return new com.google.gson.GsonBuilder().disableHtmlEscaping().create();
        }

        @Override
        public String getStoredValue(Context context, String key) {
            // the SDK's CA address is kept by CertService's settings (SdkInitLogic.initCertificationAuthority)
            return context.getSharedPreferences(SettingsBase.PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
        }

        @Override
        public String getValueOrDefault(Context context, String key, String def) {
            String storedValue = getStoredValue(context, key);
            return storedValue.isEmpty() ? def : storedValue;
        }

        @Override
        public UrlScheme getProtocol(Context context) {
            return UrlScheme.fromScheme(getStoredValue(context, ConfigKeys.CA_PREF_PROTOCOL));
        }

        @Override
        public ResolverType getAddressType(Context context) {
            String addressType = getValueOrDefault(context, ConfigKeys.CA_PREF_ADDRESS_TYPE, null);
            return addressType != null ? ResolverType.fromName(addressType) : null;
        }

        @Override
        public String getAddress(Context context) {
            String host = getAddressType(context) == ResolverType.DNS ? getDnsAddress(context) : getIpAddress(context);
            return buildUrl(host, getPort(context), getProtocol(context));
        }

        @Override
        public String getPort(Context context) {
            return getStoredValue(context, ConfigKeys.CA_PREF_PORT);
        }

        @Override
        public String getIpAddress(Context context) {
            return getStoredValue(context, ConfigKeys.CA_PREF_IP);
        }

        @Override
        public String getDnsAddress(Context context) {
            return getStoredValue(context, ConfigKeys.CA_PREF_DNS);
        }

        @Override
        public Destination getDestination() {
            return Destination.CA;
        }
    }
}
