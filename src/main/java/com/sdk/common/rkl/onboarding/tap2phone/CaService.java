package com.sdk.common.rkl.onboarding.tap2phone;

import android.content.Context;

import app.cashbox2.ConfigKeys;
import app.exceptions.NotInitializedException;
import app.network.ResolverType;
import app.network.UrlScheme;
import prefs.PreferenceStore;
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
            PreferenceStore.put(context, ConfigKeys.CA_PREF_ADDRESS_TYPE, addressType.name());
            PreferenceStore.put(context, ConfigKeys.CA_PREF_PORT, port);
            PreferenceStore.put(context, ConfigKeys.CA_PREF_PROTOCOL, protocol.scheme);
            PreferenceStore.put(context, addressType == ResolverType.IP ? ConfigKeys.CA_PREF_IP : ConfigKeys.CA_PREF_DNS, address);
        }

        @Override
        public com.google.gson.Gson buildGson() {
            return new com.google.gson.GsonBuilder().disableHtmlEscaping().create();
        }

        @Override
        public String getStoredValue(Context context, String key) {
            return PreferenceStore.get(context, key);
        }

        @Override
        public String getValueOrDefault(Context context, String key, String def) {
            String storedValue = PreferenceStore.get(context, key);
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
